package com.telvozo.pos.ticket;

/**
 * A user of the till, as a ticket or a cash session records it.
 */
public class UserInfo {

    private final String id;
    private final String name;

    public UserInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
