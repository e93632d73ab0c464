/*
 * The kinds of notification, each with the background colour that NotifyWindow paints its label
 * with.
 */
package com.telvozo.pos.notify;

import java.awt.Color;

public enum NotifyType {
    DEFAULT_NOTIFICATION(new Color(60, 60, 60)),
    SUCCESS_NOTIFICATION(new Color(40, 140, 60)),
    WARNING_NOTIFICATION(new Color(220, 140, 20)),
    ERROR_NOTIFICATION(new Color(190, 40, 40));

    private final Color color;

    NotifyType(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }
}
