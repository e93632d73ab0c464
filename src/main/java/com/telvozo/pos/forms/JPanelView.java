/*
 * A screen shown in the main view; deactivate() returns false to refuse being left.
 */
package com.telvozo.pos.forms;

import com.telvozo.basic.BasicException;
import javax.swing.JComponent;

public interface JPanelView {

    String getTitle();

    void activate() throws BasicException;

    boolean deactivate();

    JComponent getComponent();
}
