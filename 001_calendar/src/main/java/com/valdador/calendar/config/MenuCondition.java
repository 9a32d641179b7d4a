/*
 * Decides whether the current session user meets the calendar's configured permissions, reading
 * the configuration on each call. With no permissions section everyone passes; otherwise the user
 * passes if named in the users list or, when a groups list exists, if any of their groups matches
 * a listed group name exactly. With permissions present but neither list set, nobody passes.
 */
package com.valdador.calendar.config;

import com.valdador.plugin.framework.support.ConditionSupport;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

@Component
public class MenuCondition extends ConditionSupport {

    @Autowired
    private UserService userService;
    @Autowired
    private ConfigurationService configurationService;

    @Override
    public boolean isFulfilled() {
        Configuration configuration = configurationService.readCalendarConfig();
        if (configuration.getPermissions() == null) {
            return true;
        }
        // Throws IllegalStateException when no request attributes or session username exist, but
        // only once permissions are configured.
        String userName = getLoggedUserName();

        List<String> users = configuration.getPermissions().getUsers();
        List<String> groups = configuration.getPermissions().getGroups();
        if (users != null && users.stream().anyMatch(listedUser -> userName.equals(listedUser))) {
            return true;
        }
        if (groups != null) {
            // Groups are consulted only after the user-name check fails, and the user is loaded
            // with its groups requested.
            User user = userService.getUser(userName, new String[]{"groups"});
            return user.getGroups().stream().anyMatch(group ->
                    groups.stream().anyMatch(permissionGroupName ->
                            permissionGroupName.equals(group.getName())));
        }

        return false;
    }

    private String getLoggedUserName() {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        if (attributes != null) {
            String username = (String) attributes.getAttribute("username", RequestAttributes.SCOPE_SESSION);
            if (username != null) {
                return username;
            }
        }
        throw new IllegalStateException("UserContext is not active!");
    }
}
