// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.host;

import com.valdador.plugin.framework.Plugin;
import com.valdador.plugin.framework.support.ConditionSupport;
import com.valdador.pwfl.database.DataSourceFactory;
import com.valdador.pwfl.web.ui.WebScripts;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpSession;

import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

import org.springframework.http.CacheControl;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-in host: sign-in, the menu and the web fragment scripts.
 */
@RestController
@RequiredArgsConstructor
public class HostController {

    private final Host host;
    private final WebScripts webScripts;

    /**
     * Signs the user in with no password asked: keeps its name, password and skin in the session.
     */
    @GetMapping("/login")
    public ResponseEntity<String> login(@RequestParam String username, HttpSession session) {
        List<Map<String, Object>> users = new JdbcTemplate(DataSourceFactory.getDataSource())
                .queryForList("select password, skin from users where username = ?", username);
        if (users.isEmpty()) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).body("Unknown user " + username);
        }
        session.setAttribute("username", username);
        session.setAttribute("password", users.get(0).get("password"));
        session.setAttribute("skin", users.get(0).get("skin"));
        return ResponseEntity.ok("Signed in as " + username);
    }

    /**
     * The plug-ins' menu entries whose condition the signed-in user fulfils.
     */
    @GetMapping("/menu")
    public ResponseEntity<List<Map<String, String>>> menu(HttpSession session) {
        if (session.getAttribute("username") == null) {
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
        }
        return ResponseEntity.ok(host.getDescriptors().entrySet().stream()
                .flatMap(plugin -> plugin.getValue().getMenu().stream()
                        .filter(entry -> fulfilled(plugin.getKey(), entry.get("condition"))))
                .map(entry -> Map.of("label", entry.get("label"), "link", entry.get("link")))
                .collect(Collectors.toList()));
    }

    @GetMapping("/scripts/fragment")
    public ResponseEntity<String> fragment(@RequestParam String name, @RequestParam(defaultValue = "false") boolean cache)
            throws IOException {
        String script = webScripts.getFragment(name);
        if (script == null) {
            return ResponseEntity.notFound().build();
        }
        return ResponseEntity.ok()
                .cacheControl(cache ? CacheControl.empty().cachePublic() : CacheControl.noCache())
                .header("Content-Type", "application/javascript;charset=UTF-8")
                .body(script);
    }

    @SneakyThrows
    private boolean fulfilled(Plugin plugin, String condition) {
        return condition == null
                || ((ConditionSupport) plugin.getContext().getBean(plugin.getClassLoader().loadClass(condition))).isFulfilled();
    }
}
