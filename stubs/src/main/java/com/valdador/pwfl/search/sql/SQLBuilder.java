// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.pwfl.search.sql;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Stand-in for the host platform: SQL with named parameters (:name); a list parameter expands
 * to its values.
 */
@Getter
@RequiredArgsConstructor
public class SQLBuilder {
    private final String sql;
    private final Map<String, Object> parameters = new HashMap<>();

    public void setParameter(String name, Object value) {
        parameters.put(name, value);
    }

    public void setParameterList(String name, Collection<?> values) {
        parameters.put(name, values);
    }
}
