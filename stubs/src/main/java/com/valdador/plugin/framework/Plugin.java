// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.plugin.framework;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

import org.springframework.context.ApplicationContext;

/**
 * Stand-in for the host platform: a loaded plug-in with its class loader and its own Spring
 * context.
 */
@Getter
@RequiredArgsConstructor
public class Plugin {
    private final String key;
    private final ClassLoader classLoader;
    @Setter
    private ApplicationContext context;
}
