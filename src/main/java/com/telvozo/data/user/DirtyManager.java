package com.telvozo.data.user;

/**
 * Tells whether the values of a form have changed since they were loaded.
 */
public class DirtyManager {

    private boolean dirty;

    public boolean isDirty() {
        return dirty;
    }
}
