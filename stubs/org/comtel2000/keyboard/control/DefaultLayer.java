/*
 * Stand-in for the layers of the fx-onscreen-keyboard library (org.comtel2000), which is served in no
 * version: only the numeric keypad that the caisse asks for.
 */
package org.comtel2000.keyboard.control;

public enum DefaultLayer {
    NUMBLOCK
}
