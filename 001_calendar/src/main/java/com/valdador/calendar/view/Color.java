/*
 * Holds a colour as an uppercase "#RRGGBB" string; both factories, from a hex string or from three
 * 0–255 channels, pass through the private constructor, which rejects any text not matching the
 * six-digit pattern.
 */
package com.valdador.calendar.view;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.Assert;

@JsonSerialize(using = ColorSerializer.class)
public class Color {
    private final static Pattern HEX_PATTERN = Pattern.compile("#[A-F0-9]{6}", Pattern.CASE_INSENSITIVE);

    private String hex;

    private Color(String hex) {
        Assert.isTrue(HEX_PATTERN.matcher(hex).matches());
        this.hex = StringUtils.upperCase(hex);
    }

    public String getHex() {
        return hex;
    }

    public static Color rgb(int red, int green, int blue) {
        return new Color("#" + hex(red) + hex(green) + hex(blue));
    }

    public static Color hex(String hex) {
        return new Color(hex);
    }

    private static String hex(int channel) {
        Assert.isTrue(channel >= 0 && channel <= 255);
        String hex = Integer.toHexString(channel);
        // Pads one-digit values: 10 gives "a", then "0a", which the constructor uppercases to
        // "0A".
        return hex.length() == 1 ? "0" + hex : hex;
    }
}
