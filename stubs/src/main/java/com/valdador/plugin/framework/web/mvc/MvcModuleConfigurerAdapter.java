// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.plugin.framework.web.mvc;

import java.util.List;

import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Stand-in for the host platform: a plug-in's Spring MVC configuration. configureMessageConverters
 * gets the converters that write the plug-in's responses, already filled.
 */
public abstract class MvcModuleConfigurerAdapter implements WebMvcConfigurer {

    @Override
    public void configureMessageConverters(List<HttpMessageConverter<?>> converters) {
    }

    @Override
    public void extendMessageConverters(List<HttpMessageConverter<?>> converters) {
        configureMessageConverters(converters);
    }
}
