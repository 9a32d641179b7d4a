/*
 * Turns a plugin module definition into one Calendar. initModule reads the factory class name from
 * the definition's "class" attribute, enable instantiates that factory and lets it fill a builder,
 * and getObject hands the built calendar to the plugin framework. initModule must run before
 * enable, and getObject returns null until enable has run.
 */
package com.valdador.calendar.factory;

import com.valdador.calendar.Calendar;
import com.valdador.plugin.framework.Plugin;
import com.valdador.plugin.framework.PluginsException;
import com.valdador.plugin.framework.support.module.ModuleHelper;
import com.valdador.plugin.framework.support.module.ModuleSupport;

public class CalendarModule extends ModuleSupport<Calendar> {

	private String factoryClassName;
	private Calendar calendar;

	protected void initModule() throws PluginsException {
		this.factoryClassName = ModuleHelper.getAttribute("class", getDefinition());
	}
	
	public void enable() throws PluginsException {
		CalendarFactory factory = createFactory();
		Calendar.CalendarBuilder builder = Calendar.builder();
		factory.createCalendar(builder);
		// The id is set after the factory runs, so any id the factory chose is replaced by the
		// module's complete key.
		calendar = builder.id(getKey().getCompleteKey()).build();
	}

	@Override
	public Calendar getObject() {
		return calendar;
	}
	
	private CalendarFactory createFactory() {
		Plugin plugin = getPlugin();
		try {
			Class<?> clazz = plugin.getClassLoader().loadClass(factoryClassName);
			if (!CalendarFactory.class.isAssignableFrom(clazz)) {
				throw new PluginsException("Calendar class specified in \"class\" attribute must inherit from " + CalendarFactory.class);
			}
			// Created through the plugin's own bean factory, so the factory class can have its
			// dependencies autowired.
			return (CalendarFactory) plugin.getContext().getAutowireCapableBeanFactory().createBean(clazz);
		} catch (ClassNotFoundException e) {
			throw new PluginsException("Factory class specified in \"class\" attribute not found", e);
		}
	}


}
