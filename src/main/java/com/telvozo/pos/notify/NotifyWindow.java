/*
 * Shows a borderless window holding one label. The window is sized and placed on a later turn of
 * the event thread, then disposed by a one-shot timer after duration milliseconds.
 */
package com.telvozo.pos.notify;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * A toast: shows the message for the given time at the given place of the owner (or of the screen).
 */
public class NotifyWindow extends JWindow {

    public NotifyWindow(JFrame owner, NotifyType type, String message, int duration, NPosition position) {
        super(owner);
        // Wrapping the message in html lets the label render markup such as <br> inside it.
        JLabel label = new JLabel("<html>" + message + "</html>", SwingConstants.CENTER);
        label.setOpaque(true);
        label.setBackground(type.getColor());
        label.setForeground(Color.WHITE);
        label.setFont(label.getFont().deriveFont(Font.BOLD, 16f));
        label.setBorder(BorderFactory.createEmptyBorder(15, 25, 15, 25));
        getContentPane().add(label);
        setAlwaysOnTop(true);
        // Packing and placement wait for a later turn of the event thread, after the constructor
        // has returned.
        SwingUtilities.invokeLater(() -> {
            pack();
            // A null or hidden owner falls back to the whole screen.
            Rectangle area = owner != null && owner.isShowing() ? owner.getBounds()
                    : new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
            Dimension size = getSize();
            if (position == NPosition.CENTER) {
                setLocation(area.x + (area.width - size.width) / 2, area.y + (area.height - size.height) / 2);
            } else {
                // Any position other than CENTER puts the window 20 pixels in from the
                // bottom-right corner. For example, with an owner at 0,0 of size 1280x800 and a
                // 300x60 window, it lands at 960,720.
                setLocation(area.x + area.width - size.width - 20, area.y + area.height - size.height - 20);
            }
            setVisible(true);
            // The timer starts only once the window is visible, so duration counts from the moment
            // it is shown.
            Timer timer = new Timer(duration, e -> dispose());
            timer.setRepeats(false);
            timer.start();
        });
    }
}
