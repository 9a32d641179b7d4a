// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.pwfl.workflow.process.util;

import java.util.Map;

import lombok.Data;

/**
 * Stand-in for the host platform: what a process is started with.
 */
@Data
public class ProcessBuilderDefinition {
    private String packageId;
    private String processDefId;
    private String creator;
    private String creatorPassword;
    private boolean autoStart;
    private Map<String, Object> variables;
}
