// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.pwfl.administration.user;

import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Stand-in for the host platform: a user and the groups it belongs to.
 */
@Getter
@RequiredArgsConstructor
public class User {
    private final String userName;
    private final List<Group> groups;

    @Getter
    @RequiredArgsConstructor
    public static class Group {
        private final String name;
    }
}
