/*
 * Exposes the Spring context through a static field, set when Spring injects it into this
 * component, so code that Spring does not manage can still look up beans.
 */
package com.valdador.calendar.processes.util;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class CalendarProcessesSpringContext {

    private static ConfigurableApplicationContext instance;

    @Autowired
    public void setContext(ConfigurableApplicationContext ctx) {
        CalendarProcessesSpringContext.instance = ctx;
    }

    public static ConfigurableApplicationContext getInstance() {
        return instance;
    }
    
    /**
     * Throws NullPointerException if it is called before Spring has created this component and set
     * the context.
     */
    public static <T> T getBean(Class<T> clazz) {
        return CalendarProcessesSpringContext.getInstance().getBean(clazz);
    }
}
