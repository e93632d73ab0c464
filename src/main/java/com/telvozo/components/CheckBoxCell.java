package com.telvozo.components;

import com.telvozo.format.Formats;
import com.telvozo.pos.ticket.TicketLineInfo;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

/**
 * A row of the split-payment list: a box to tick the line, its quantity, name and value (after the order's
 * discount). A line already paid shows "payé" and can't be ticked again.
 */
public class CheckBoxCell extends HBox {

    private final CheckBox checkBox = new CheckBox();
    private final TicketLineInfo line;
    private final int index;

    public CheckBoxCell(TicketLineInfo line, int index, boolean checked, double discountOrder) {
        super(10);
        this.line = line;
        this.index = index;
        checkBox.setSelected(checked);
        // A paid line keeps the ticked state it was given but can't be changed, so it can't be
        // paid twice.
        checkBox.setDisable(line.isPaid());
        Label name = new Label(line.printMultiply() + " x " + line.printName());
        name.setPrefWidth(180);
        // discountOrder is a percentage of the order taken off the line's own discounted price. A
        // line at 12.00 with an order discount of 10 shows 10.80.
        Label price = new Label(line.isPaid() ? "payé"
                : Formats.CURRENCY.formatValue(line.getPriceAfterDiscount() * (1 - discountOrder / 100)));
        getChildren().addAll(checkBox, name, price);
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    /** The place of the line among the ticket's lines (separators counted). */
    public int getIndex() {
        return index;
    }

    public TicketLineInfo getLine() {
        return line;
    }
}
