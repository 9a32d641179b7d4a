/*
 * Kinds of filter input, chosen from the variable's workflow type.
 */
package com.valdador.calendar.processes.config;

public enum FilterType {
    TEXT, BOOLEAN, NUMBER
}
