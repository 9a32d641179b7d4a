/*
 * Which kinds of days allow creating events; all allowed by default.
 */
package com.valdador.calendar.processes.config;

import lombok.Data;

@Data
public class CreateRestrictions {

    private boolean workingDayCreation = true;

    private boolean saturdayCreation = true;

    private boolean holidayCreation = true;
}
