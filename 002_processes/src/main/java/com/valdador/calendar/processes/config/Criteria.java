package com.valdador.calendar.processes.config;

import java.util.List;

import lombok.Data;

/**
 * A fixed condition on a process variable that every listed event meets.
 */
@Data
public class Criteria {

    private String variableId;
    private Comparator comparator;
    private List<Object> values;

    public enum Comparator {
        EQ, NOTEQ, LIKE, NOTLIKE, ILIKE, NOTILIKE
    }
}
