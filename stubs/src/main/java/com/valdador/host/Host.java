// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.host;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.plugin.framework.ModuleAccessor;
import com.valdador.plugin.framework.Plugin;
import com.valdador.plugin.framework.support.PluginHook;
import com.valdador.plugin.framework.support.module.ModuleSupport;
import com.valdador.pwfl.database.DataSourceFactory;
import com.valdador.pwfl.web.ui.WebScripts;

import java.net.URL;
import java.sql.Connection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.sql.DataSource;

import liquibase.Liquibase;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.resource.ClassLoaderResourceAccessor;

import lombok.Getter;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.h2.jdbcx.JdbcDataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.AnnotationConfigUtils;
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.web.context.support.GenericWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * Stand-in for the host platform that loads the plug-ins: an H2 database in PostgreSQL mode made
 * from host.sql, the host's services, and every plug-in whose plugin.json is on the class path,
 * served by Jetty. Settings (system properties): host.port (8080), host.configDir (the
 * configuration store, stubs/data/config).
 */
public class Host {

    private static final Logger log = LoggerFactory.getLogger(Host.class);

    @Getter
    private final Map<Plugin, PluginDescriptor> descriptors = new LinkedHashMap<>();
    @Getter
    private Server server;

    public static void main(String[] args) throws Exception {
        new Host().start(Integer.getInteger("host.port", 8080)).join();
    }

    public Server start(int port) throws Exception {
        JdbcDataSource dataSource = new JdbcDataSource();
        dataSource.setURL("jdbc:h2:mem:host;MODE=PostgreSQL;DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1");
        new ResourceDatabasePopulator(new ClassPathResource("host.sql")).execute(dataSource);
        DataSourceFactory.setDataSource(dataSource);
        AnnotationConfigApplicationContext host = new AnnotationConfigApplicationContext(
                "com.valdador.pwfl", "com.valdador.plugin", "com.plusmpm");

        server = new Server(port);
        ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
        handler.addServlet(new ServletHolder(new DispatcherServlet(webContext(host, handler, context ->
                context.registerBean(HostController.class, () -> new HostController(this, host.getBean(WebScripts.class)))))), "/");

        ClassLoader classLoader = getClass().getClassLoader();
        Map<String, String> moduleTypes = new HashMap<>();
        for (URL url : Collections.list(classLoader.getResources("plugin.json"))) {
            PluginDescriptor descriptor = new ObjectMapper().readValue(url, PluginDescriptor.class);
            String root = url.toString().substring(0, url.toString().length() - "plugin.json".length());
            Plugin plugin = new Plugin(descriptor.getKey(), classLoader);
            plugin.setContext(webContext(host, handler, context -> {
                ClassPathBeanDefinitionScanner scanner = new ClassPathBeanDefinitionScanner(context);
                scanner.addExcludeFilter((reader, factory) -> !reader.getResource().getURL().toString().startsWith(root));
                scanner.scan(descriptor.getPackages());
                context.registerBean(Plugin.class, () -> plugin);
            }));
            if (descriptor.getChangelog() != null) {
                update(dataSource, descriptor.getChangelog(), classLoader);
            }
            if (descriptor.getHook() != null) {
                ((PluginHook) plugin.getContext().getAutowireCapableBeanFactory()
                        .createBean(classLoader.loadClass(descriptor.getHook()))).start();
            }
            if (descriptor.isMvc()) {
                handler.addServlet(new ServletHolder(new DispatcherServlet((GenericWebApplicationContext) plugin.getContext())),
                        "/plugin/" + descriptor.getKey() + "/*");
            }
            moduleTypes.putAll(descriptor.getModuleTypes());
            descriptors.put(plugin, descriptor);
        }
        descriptors.forEach((plugin, descriptor) -> descriptor.getModules().forEach(definition -> {
            ModuleSupport<?> module = (ModuleSupport<?>) BeanUtils.instantiateClass(
                    loadClass(classLoader, moduleTypes.get(definition.get("type"))));
            module.init(plugin, definition);
            module.enable();
            host.getBean(ModuleAccessor.class).add(module);
        }));

        server.setHandler(handler);
        server.start();
        log.info("Host started at http://localhost:{}/ with plug-ins {}", port, descriptors.values().stream()
                .map(PluginDescriptor::getKey).toArray());
        return server;
    }

    private GenericWebApplicationContext webContext(ApplicationContext parent, ServletContextHandler handler,
            Consumer<GenericWebApplicationContext> beans) {
        GenericWebApplicationContext context = new GenericWebApplicationContext(handler.getServletContext());
        context.setParent(parent);
        AnnotationConfigUtils.registerAnnotationConfigProcessors(context);
        context.registerBean(MvcConfig.class);
        beans.accept(context);
        context.refresh();
        return context;
    }

    private static void update(DataSource dataSource, String changelog, ClassLoader classLoader) throws Exception {
        try (Connection connection = dataSource.getConnection()) {
            new Liquibase(changelog, new ClassLoaderResourceAccessor(classLoader),
                    DatabaseFactory.getInstance().findCorrectDatabaseImplementation(new JdbcConnection(connection)))
                    .update("");
        }
    }

    private static Class<?> loadClass(ClassLoader classLoader, String name) {
        try {
            return classLoader.loadClass(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No module type class " + name, e);
        }
    }
}
