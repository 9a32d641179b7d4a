// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.pwfl.translation;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Stand-in for the host platform: the translations of one plug-in.
 */
@Getter
@RequiredArgsConstructor
public class Translator {
    private final String pluginKey;
}
