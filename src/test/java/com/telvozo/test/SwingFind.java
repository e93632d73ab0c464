/*
 * Searches a Swing component tree depth-first for components of a given type. On top of that
 * search it picks a button by its exact text or a combo by its first item, or joins the label
 * texts of every window. Each pick throws an AssertionError naming what it sought when nothing
 * matches.
 */
package com.telvozo.test;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/** Finds the components of a Swing view as a user sees them. */
public final class SwingFind {

    private SwingFind() {
    }

    /**
     * Pre-order: a matching container is listed before its descendants and is still searched
     * inside, so the list follows the nesting order.
     */
    public static <T extends Component> List<T> all(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, type));
            }
        }
        return found;
    }

    public static AbstractButton button(Container container, String text) {
        // When two buttons share the text, the first in depth-first order wins.
        return all(container, AbstractButton.class).stream().filter(b -> text.equals(b.getText()))
                .findFirst().orElseThrow(() -> new AssertionError("no button " + text));
    }

    /** The texts of the windows' labels, the notices (NotifyWindow) made so far among them. */
    public static String notices() {
        // Window.getWindows also returns windows that are not visible, so their labels are joined
        // in too.
        return Stream.of(java.awt.Window.getWindows()).flatMap(w -> all(w, JLabel.class).stream())
                .map(JLabel::getText).collect(Collectors.joining("\n"));
    }

    public static JComboBox<?> combo(Container container, String firstItem) {
        // For an empty combo getItemAt(0) is null, and firstItem.equals(null) is false, so empty
        // combos never match.
        return all(container, JComboBox.class).stream().filter(c -> firstItem.equals(c.getItemAt(0)))
                .findFirst().orElseThrow(() -> new AssertionError("no combo " + firstItem));
    }
}
