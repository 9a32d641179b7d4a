// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.pwfl.workflow.process;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Stand-in for the host platform: a process definition and the package that holds it.
 */
@Getter
@RequiredArgsConstructor
public class ProcessDefinition {
    private final String packageId;
    private final String processDefinitionId;
}
