/*
 * Immutable holder of the logged-in user's id, name and role; getUserInfo() turns the id and name
 * into the ticket package's UserInfo.
 */
package com.telvozo.pos.forms;

import com.telvozo.pos.ticket.UserInfo;

/**
 * The user logged in: role "0" is an administrator, "2" a waiter.
 */
public class AppUser {

    private final String id;
    private final String name;
    private final String role;

    public AppUser(String id, String name, String role) {
        this.id = id;
        this.name = name;
        this.role = role;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    /**
     * A new UserInfo on each call, carrying only the id and the name.
     */
    public UserInfo getUserInfo() {
        return new UserInfo(id, name);
    }
}
