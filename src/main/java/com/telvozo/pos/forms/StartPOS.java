/*
 * Entry point of the application. It loads the settings on the main thread, where a read error
 * stops the start-up, then builds the frame and the root panel on the Swing event thread.
 */
package com.telvozo.pos.forms;

import java.awt.Dimension;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Starts the till: reads the settings and opens the window.
 */
public class StartPOS {

    private StartPOS() {
    }

    public static void main(String[] args) {
        AppConfig config = new AppConfig();
        config.load();
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("Telvozo POS");
            frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
            JRootApp root = new JRootApp();
            frame.setContentPane(root);
            // initApp receives the settings once the root panel is the frame's content.
            root.initApp(config);
            frame.setSize(new Dimension(1280, 800));
            // The 1280 by 800 size applies when the window leaves the maximized state.
            frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
            frame.setVisible(true);
        });
    }
}
