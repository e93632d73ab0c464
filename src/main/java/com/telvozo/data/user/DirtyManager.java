package com.telvozo.data.user;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Tells whether the values of a form have changed since they were loaded.
 */
public class DirtyManager implements ActionListener {

    private boolean dirty;

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Any action event from a field this listens to marks the form changed; only setDirty(false)
     * clears it.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        dirty = true;
    }
}
