/*
 * Stand-in for the builder of the fx-onscreen-keyboard library (org.comtel2000), which is served in no
 * version: it builds the numeric keypad of KeyBoardPopup.
 */
package org.comtel2000.keyboard.control;

import java.util.Locale;

public class KeyBoardPopupBuilder {

    private DefaultLayer layer = DefaultLayer.NUMBLOCK;

    private KeyBoardPopupBuilder() {
    }

    public static KeyBoardPopupBuilder create() {
        return new KeyBoardPopupBuilder();
    }

    /** The keypad has digits only: the locale changes nothing. */
    public KeyBoardPopupBuilder initLocale(Locale locale) {
        return this;
    }

    public KeyBoardPopupBuilder layer(DefaultLayer layer) {
        this.layer = layer;
        return this;
    }

    public KeyBoardPopup build() {
        return new KeyBoardPopup(layer);
    }
}
