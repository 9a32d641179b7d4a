// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.pwfl.workflow.form.validator.error;

import java.util.List;

import lombok.Getter;

/**
 * Stand-in for the host platform: an activity's validators refused its acceptance.
 */
@Getter
public class ValidationException extends RuntimeException {
    private final List<String> errors;

    public ValidationException(List<String> errors) {
        super(String.join(", ", errors));
        this.errors = errors;
    }
}
