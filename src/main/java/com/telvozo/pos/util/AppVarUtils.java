/*
 * Gives the size of the default screen, in pixels, as AWT's default toolkit reports it.
 */
package com.telvozo.pos.util;

import java.awt.Dimension;
import java.awt.Toolkit;

public class AppVarUtils {

    private AppVarUtils() {
    }

    public static Dimension getScreenDimension() {
        return Toolkit.getDefaultToolkit().getScreenSize();
    }
}
