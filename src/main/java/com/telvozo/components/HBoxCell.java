package com.telvozo.components;

import com.telvozo.format.Formats;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.TicketLineInfo;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * A row of the caisse's basket: a ticket line (quantity, product with its size, options and note, value
 * before the line's discount), the discount of a line, or the discount of the whole order. Its button
 * takes the line or the discount away.
 */
public class HBoxCell extends HBox {

    private final TicketLineInfo line;
    private final int index;
    private final Button button = new Button("X");

    /** The row of a line; displayQuantity shows its quantity in front. */
    public HBoxCell(TicketLineInfo line, int index, boolean displayQuantity) {
        this.line = line;
        this.index = index;
        if (line.isNext()) {
            row("", line.getNextRetourn(), "");
        } else {
            StringBuilder text = new StringBuilder(line.printName());
            if (line.getSizeProduct() != null) {
                text.append(" (").append(line.getSizeProduct()).append(")");
            }
            for (ProductTicket product : line.getListProducts()) {
                text.append("\n  ").append(product.getNameProduct());
            }
            for (OptionItemOrder option : line.getListSupplements()) {
                text.append("\n  + ").append(option.getNumberOption() > 1 ? option.getNumberOption() + " " : "")
                        .append(option.getNameSupplement());
            }
            for (ItemOrderInfo ingredient : line.getListIngredients()) {
                text.append("\n  sans ").append(ingredient.getNameSupplement());
            }
            if (line.getNote() != null && !line.getNote().isEmpty()) {
                text.append("\n  ").append(line.getNote());
            }
            row(displayQuantity ? line.printMultiply() : "", text.toString(),
                    Formats.CURRENCY.formatValue(line.getPrice() * line.getMultiply()));
        }
    }

    /** The row of the line's discount. */
    public HBoxCell(TicketLineInfo line, int index) {
        this.line = line;
        this.index = index;
        String label = line.getLabelDiscount() == null || line.getLabelDiscount().isEmpty()
                ? "Remise" : line.getLabelDiscount();
        row("", "  " + label, Formats.CURRENCY.formatValue(-line.getValueDiscount()));
    }

    /** The row of the whole order's discount: its text and the amount it takes off. */
    public HBoxCell(String text, String value) {
        this.line = null;
        this.index = -1;
        row("", text, value);
    }

    private void row(String quantity, String text, String value) {
        setAlignment(Pos.CENTER_LEFT);
        setSpacing(8);
        Label labelQuantity = new Label(quantity);
        labelQuantity.setMinWidth(30);
        Label labelText = new Label(text);
        labelText.setWrapText(true);
        labelText.setPrefWidth(100);
        labelText.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(labelText, Priority.ALWAYS);
        Label labelValue = new Label(value);
        labelValue.setMinWidth(70);
        labelValue.setAlignment(Pos.CENTER_RIGHT);
        button.setFocusTraversable(false);
        getChildren().addAll(labelQuantity, labelText, labelValue, button);
    }

    public Button getButton() {
        return button;
    }

    /** The ticket line of the row; null for the order's discount. */
    public TicketLineInfo getLine() {
        return line;
    }

    /** The line's index in the ticket's lines. */
    public int getIndex() {
        return index;
    }
}
