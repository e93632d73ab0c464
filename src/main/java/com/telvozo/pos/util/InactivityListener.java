/*
 * Runs an action after a spell with no keyboard or mouse input: a one-shot Swing timer counts the
 * delay, and a listener on the whole toolkit restarts it on each key, mouse or motion event.
 */
package com.telvozo.pos.util;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.Action;
import javax.swing.Timer;

/**
 * Runs the action once the user has not touched the keyboard or the mouse for the given delay (ms).
 */
public class InactivityListener implements ActionListener, AWTEventListener {

    private final Action action;
    private final Timer timer;

    public InactivityListener(Action action, int delay) {
        this.action = action;
        timer = new Timer(delay, this);
        // One shot, so after the action runs it does not run again until start() is called.
        timer.setRepeats(false);
    }

    public void start() {
        timer.start();
        Toolkit.getDefaultToolkit().addAWTEventListener(this,
                AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    public void stop() {
        timer.stop();
        Toolkit.getDefaultToolkit().removeAWTEventListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        action.actionPerformed(e);
    }

    @Override
    public void eventDispatched(AWTEvent e) {
        // Only a running timer is restarted, so input after the action has fired or after stop()
        // does not start the count again.
        if (timer.isRunning()) {
            timer.restart();
        }
    }
}
