/*
 * Test helper whose static initializer prepares the configuration copy, points the host at it and
 * starts it once per JVM. Each login creates a client with its own cookie jar, so the session
 * cookie from the login request signs in every later request of that client and users never share
 * a session. Tests reach plug-in beans directly with bean and edit a plug-in's config file through
 * config, and must restore the file themselves.
 */
package com.valdador.calendar;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.host.Host;
import com.valdador.plugin.framework.Plugin;

import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.server.ServerConnector;

/**
 * Starts the stand-in host once for all tests, with a copy of the sample configuration store,
 * and talks to it over HTTP as a signed-in user.
 */
public class HostClient {

    public static final String CALENDAR = "/plugin/com.valdador.plugin-calendar/";
    public static final File CONFIG;
    private static final Host HOST = new Host();
    private static final int PORT;

    static {
        try {
            // A temporary copy, so tests that rewrite config files leave the sample files
            // untouched.
            CONFIG = Files.createTempDirectory("config").toFile();
            FileUtils.copyDirectory(new File("../stubs/data/config"), CONFIG);
            // Set before start is called; the host is pointed at the copy rather than the samples.
            System.setProperty("host.configDir", CONFIG.getPath());
            // start returns the Jetty server; the port it bound is read back from its first
            // connector and used for every request.
            PORT = ((ServerConnector) HOST.start(0).getConnectors()[0]).getLocalPort();
        } catch (Exception e) {
            // Any failure here makes the class unusable, so every test that touches HostClient
            // fails.
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * One cookie store per instance keeps each signed-in user's session separate.
     */
    private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    public static HostClient login(String userName) throws Exception {
        HostClient client = new HostClient();
        // The user name goes into the query as given, without encoding; the response is ignored
        // and only the session cookie matters.
        client.send("GET", "/login?username=" + userName, null);
        return client;
    }

    public static <T> T bean(String pluginKey, Class<T> type) {
        // Finds the loaded plug-in by key and asks its context for the bean; orElseThrow fails
        // with NoSuchElementException when no plug-in has that key.
        return HOST.getDescriptors().keySet().stream().filter(plugin -> plugin.getKey().equals(pluginKey))
                .map(Plugin::getContext).findFirst().orElseThrow().getBean(type);
    }

    /**
     * The file is resolved under the temporary copy, one config.json per plug-in key.
     */
    public static File config(String pluginKey) {
        return new File(CONFIG, pluginKey + "/config.json");
    }

    public HttpResponse<String> send(String method, String path, String body) throws Exception {
        // Every request is sent as JSON, even a GET, and a null body sends none.
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + PORT + path))
                .header("Content-Type", "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
                .build();
        return http.send(request, HttpResponse.BodyHandlers.ofString());
    }

    public JsonNode json(String method, String path, String body) throws Exception {
        return new ObjectMapper().readTree(send(method, path, body).body());
    }

    public HttpResponse<String> events(LocalDate start, LocalDate end, String calendars, String filters) throws Exception {
        // The calendars and filters JSON are URL-encoded; filters is left out of the query when
        // null.
        return send("GET", CALENDAR + "api/v1/calendars/events?start=" + start + "&end=" + end
                + "&calendars=" + URLEncoder.encode(calendars, StandardCharsets.UTF_8)
                + (filters == null ? "" : "&filters=" + URLEncoder.encode(filters, StandardCharsets.UTF_8)), null);
    }
}
