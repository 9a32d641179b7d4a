// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package org.enhydra.shark.xpdl.elements;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Stand-in for the workflow engine of the host platform: a package of process definitions.
 */
@Getter
@RequiredArgsConstructor
public class Package {
    private final String id;
}
