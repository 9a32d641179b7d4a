package com.valdador.calendar.util;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * The skin of the signed-in user, kept in the session under "skin" by the host's sign-in.
 */
public final class SkinUtils {

    private SkinUtils() {
    }

    public static boolean isDarkSkin() {
        return "dark".equals(skin());
    }

    public static boolean isHighContrastSkin() {
        return "highContrast".equals(skin());
    }

    private static Object skin() {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        return attributes == null ? null : attributes.getAttribute("skin", RequestAttributes.SCOPE_SESSION);
    }
}
