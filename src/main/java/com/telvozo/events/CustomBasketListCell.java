package com.telvozo.events;

import com.telvozo.components.HBoxCell;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ListCell;

/**
 * A cell of the caisse's basket: shows its row (HBoxCell) as it is.
 */
public class CustomBasketListCell extends ListCell<HBoxCell> {

    @Override
    protected void updateItem(HBoxCell item, boolean empty) {
        super.updateItem(item, empty);
        setText(null);
        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        setGraphic(empty ? null : item);
    }
}
