// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.pwfl.administration.configuration;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Stand-in for the host platform: a system parameter set by an administrator.
 */
@Getter
@RequiredArgsConstructor
public class SystemParameter {
    private final String name;
    private final String valueString;
}
