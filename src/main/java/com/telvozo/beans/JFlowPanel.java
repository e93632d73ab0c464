/*
 * Swing panel that wraps its components into left-aligned rows and reports a preferred height that
 * fits those rows, so that a scroll pane keeps its width and scrolls only vertically.
 */
package com.telvozo.beans;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import javax.swing.JPanel;
import javax.swing.Scrollable;

/**
 * A panel that lays its components out in rows as wide as the scroll pane showing it, and grows in height.
 */
public class JFlowPanel extends JPanel implements Scrollable {

    private static final int GAP = 5;

    public JFlowPanel() {
        super(new FlowLayout(FlowLayout.LEFT, GAP, GAP));
    }

    /** The size of the rows that the components fill at the present width. */
    @Override
    public Dimension getPreferredSize() {
        // Uses the parent's width, which inside a scroll pane is the viewport's; before layout
        // this is 0, and FlowLayout's own single-row size is returned.
        int width = getParent() == null ? getWidth() : getParent().getWidth();
        if (width <= 0) {
            return super.getPreferredSize();
        }
        Insets insets = getInsets();
        int max = width - insets.left - insets.right - GAP;
        int x = 0;
        int rowHeight = 0;
        int height = insets.top + insets.bottom + GAP;
        for (Component c : getComponents()) {
            Dimension d = c.getPreferredSize();
            // A component starts a new row only when the row already holds one and would overflow;
            // e.g. with max 300, x 250 and width 60, 250+60+5 > 300 wraps.
            if (x > 0 && x + d.width + GAP > max) {
                height += rowHeight + GAP;
                x = 0;
                rowHeight = 0;
            }
            x += d.width + GAP;
            rowHeight = Math.max(rowHeight, d.height);
        }
        // Adds the height of the last row and its bottom gap.
        return new Dimension(width, height + rowHeight + GAP);
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 20;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return visibleRect.height;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // With the width tracked, rows wrap at the viewport's width and no horizontal scroll bar
        // is needed.
        return true;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }
}
