// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.pwfl.core.type;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * Stand-in for the host platform: the variable types. Arrays are written as values joined by ';',
 * dates as yyyy-MM-dd and date-times as yyyy-MM-dd HH:mm:ss.
 */
public enum Types implements Type {
    STRING(String.class, null),
    STRING_ARRAY(String[].class, STRING),
    BOOLEAN(Boolean.class, null),
    FLOAT(Double.class, null),
    FLOAT_ARRAY(Double[].class, FLOAT),
    DATE(LocalDate.class, null),
    DATETIME(LocalDateTime.class, null);

    private final Class<?> javaType;
    private final Types element;

    Types(Class<?> javaType, Types element) {
        this.javaType = javaType;
        this.element = element;
    }

    @Override
    public Class<?> javaType() {
        return javaType;
    }

    @Override
    public <T> T readAs(Object value, Class<T> target) {
        return target.cast(target == String.class ? format(parse(value)) : parse(value));
    }

    /**
     * A value of this type from a typed value, a number, a list or its text; null for blank text.
     */
    public Object parse(Object value) {
        if (value == null || javaType.isInstance(value)) {
            return value;
        }
        if (element != null) {
            Collection<?> items = value instanceof Collection ? (Collection<?>) value
                    : Arrays.asList(value.toString().split(";"));
            return items.stream().map(element::parse)
                    .toArray(size -> (Object[]) java.lang.reflect.Array.newInstance(element.javaType, size));
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        switch (this) {
            case BOOLEAN:
                return "true".equalsIgnoreCase(text) || "1".equals(text);
            case FLOAT:
                return Double.valueOf(text);
            case DATE:
                return LocalDate.parse(text.substring(0, 10));
            case DATETIME:
                return LocalDateTime.parse(text.replace(' ', 'T'));
            default:
                return text;
        }
    }

    private String format(Object value) {
        if (value == null) {
            return null;
        }
        if (element != null) {
            return Arrays.stream((Object[]) value).map(element::format).collect(Collectors.joining(";"));
        }
        if (this == DATETIME) {
            return ((LocalDateTime) value).toString("yyyy-MM-dd HH:mm:ss");
        }
        return value.toString();
    }
}
