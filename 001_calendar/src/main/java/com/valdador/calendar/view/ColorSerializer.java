/*
 * Jackson serializer for Color values; the JSON output is a bare string token, not an object with
 * fields.
 */
package com.valdador.calendar.view;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

/**
 * Writes a Color as its hex string, e.g. "#FF0000".
 */
public class ColorSerializer extends JsonSerializer<Color> {

    @Override
    public void serialize(Color color, JsonGenerator generator, SerializerProvider provider) throws IOException {
        // The text comes from getHex unchanged, with no formatting added here.
        generator.writeString(color.getHex());
    }
}
