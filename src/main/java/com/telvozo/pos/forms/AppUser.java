/*
 * Immutable pair of user id and name. getUserInfo builds a fresh UserInfo from them on each call,
 * so callers never share one instance.
 */
package com.telvozo.pos.forms;

import com.telvozo.pos.ticket.UserInfo;

/**
 * L'utilisateur qui travaille sur la caisse.
 */
public class AppUser {

    private final String id;
    private final String name;

    public AppUser(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public UserInfo getUserInfo() {
        return new UserInfo(id, name);
    }
}
