// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.web.util.SessionUtils;

/**
 * Stand-in for the host platform: the user of the current request.
 */
public class UserContext {

    public static UserContext current() {
        return new UserContext();
    }

    public User getUser() {
        return new UserService().getUser(SessionUtils.getLoggedUserName(), new String[]{"groups"});
    }
}
