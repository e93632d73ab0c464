/*
 * Where a notification window appears: in the centre or at the bottom right.
 */
package com.telvozo.pos.notify;

public enum NPosition {
    CENTER,
    BOTTOM_RIGHT
}
