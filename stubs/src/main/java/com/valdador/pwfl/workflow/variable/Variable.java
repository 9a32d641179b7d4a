// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.pwfl.workflow.variable;

import com.valdador.pwfl.core.type.Type;
import com.valdador.pwfl.core.type.Types;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

/**
 * Stand-in for the host platform: a process variable and its typed value.
 */
@Getter
@AllArgsConstructor
public class Variable {
    private final String id;
    private final Type type;
    @Setter
    private Object value;

    public boolean isArray() {
        return type.javaType().isArray();
    }

    public Type getBasicType() {
        return type;
    }

    public Object getValueAsBasicType() {
        return value;
    }

    /**
     * The value as stored in the process's index table: a number for FLOAT, else text.
     */
    public Object getValueAsPmidxType() {
        return type == Types.FLOAT ? value : type.readAs(value, String.class);
    }
}
