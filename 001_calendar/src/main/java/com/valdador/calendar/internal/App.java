/*
 * Configures the module's web layer so JSON dates use the project's own formats. It defines an
 * ObjectMapper whose LocalDate and LocalDateTime handling uses the Constants formatters, and puts
 * that mapper into every Jackson converter Spring passes in.
 */
package com.valdador.calendar.internal;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateDeserializer;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateSerializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;
import com.valdador.calendar.Constants;
import com.valdador.plugin.framework.web.mvc.MvcModuleConfigurerAdapter;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

@Configuration
public class App extends MvcModuleConfigurerAdapter {
	
	@Bean
	public ObjectMapper objectMapper() {
		ObjectMapper mapper = new ObjectMapper();
        JavaTimeModule javaTime = new JavaTimeModule();
        // Replacing the module's default serializers and deserializers makes these types travel as
        // strings in the Constants formats in both directions, which matches the formatters
        // EventController uses for its own parsing.
        javaTime.addSerializer(LocalDateTime.class, new LocalDateTimeSerializer(Constants.DATETIME_FORMATTER));
        javaTime.addSerializer(LocalDate.class, new LocalDateSerializer(Constants.DATE_FORMATTER));
        javaTime.addDeserializer(LocalDateTime.class, new LocalDateTimeDeserializer(Constants.DATETIME_FORMATTER));
        javaTime.addDeserializer(LocalDate.class, new LocalDateDeserializer(Constants.DATE_FORMATTER));
        mapper.registerModule(javaTime);
		return mapper;
	}

	public void configureMessageConverters(List<HttpMessageConverter<?>> converters) {
		for (HttpMessageConverter<?> converter : converters) {
			// Only Jackson converters already in the list are changed; other converters stay as
			// they are and none is added. In a @Configuration class Spring normally routes
			// objectMapper() to the singleton bean instead of building a new mapper.
			if (converter instanceof MappingJackson2HttpMessageConverter) {
				((MappingJackson2HttpMessageConverter) converter).setObjectMapper(objectMapper());
			}
		}
	}
	
}
