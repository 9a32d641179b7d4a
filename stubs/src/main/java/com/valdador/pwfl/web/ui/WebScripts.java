// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.pwfl.web.ui;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the host platform: web fragment scripts that plug-ins register. A fragment's script
 * is the resource fragments/{name}.js of the plug-in that registers it.
 */
@Component
public class WebScripts {

    private final Set<String> fragments = ConcurrentHashMap.newKeySet();

    public void initFragment(String name) {
        fragments.add(name);
    }

    /**
     * The fragment's script, or null when no plug-in registered it.
     */
    public String getFragment(String name) throws IOException {
        if (!fragments.contains(name)) {
            return null;
        }
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("fragments/" + name + ".js")) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    public static class Link {
        /**
         * The URL at which the host serves the fragment; with cache, browsers may keep it.
         */
        public static String fragment(String name, boolean cache) {
            return "/scripts/fragment?name=" + name + "&cache=" + cache;
        }
    }
}
