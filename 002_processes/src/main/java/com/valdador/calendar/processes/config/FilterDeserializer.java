/*
 * Lets a process filter be written in the JSON configuration as a plain string naming a variable,
 * turning it into a Filter with only that id set.
 */
package com.valdador.calendar.processes.config;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public class FilterDeserializer extends JsonDeserializer<Filter> {

    @Override
    public Filter deserialize(JsonParser jsonParser, DeserializationContext deserializationContext)
            throws IOException, JsonProcessingException {

        // The whole node is read and taken as text, so a filter entry like "amount" yields id
        // amount.
        JsonNode node = jsonParser.getCodec().readTree(jsonParser);
        Filter filter = new Filter();
        filter.setId(node.asText());
        return filter;

    }

}
