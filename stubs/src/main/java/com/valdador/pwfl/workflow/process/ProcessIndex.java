// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.pwfl.workflow.process;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Stand-in for the host platform: a variable indexed in the table pm_idx_{processDefId}.
 */
@Getter
@RequiredArgsConstructor
public class ProcessIndex {
    private final String id;
}
