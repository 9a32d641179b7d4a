// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.pwfl.web.util;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * Stand-in for the host platform: the signed-in user, kept in the HTTP session by the host's
 * sign-in.
 */
public final class SessionUtils {

    private SessionUtils() {
    }

    public static String getLoggedUserName() {
        return attribute("username");
    }

    public static String getLoggedUserPassword() {
        return attribute("password");
    }

    private static String attribute(String name) {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        Object value = attributes == null ? null : attributes.getAttribute(name, RequestAttributes.SCOPE_SESSION);
        if (value == null) {
            throw new IllegalStateException("No user is signed in");
        }
        return (String) value;
    }
}
