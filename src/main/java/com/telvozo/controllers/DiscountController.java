package com.telvozo.controllers;

import com.telvozo.format.Formats;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

/**
 * The discount of the whole order (popUp_discount.fxml): a percentage ("pourcentage") or an amount
 * ("montant") off the total it is given, with the total after it.
 * Result: [0] Double discount, [1] String its type; the discount it was given when cancelled.
 */
public class DiscountController {

    private static final String POURCENTAGE = "pourcentage";
    private static final String MONTANT = "montant";

    @FXML
    private Label label_total;
    @FXML
    private RadioButton radio_percent;
    @FXML
    private RadioButton radio_amount;
    @FXML
    private TextField text_discount;
    @FXML
    private Label label_newTotal;
    @FXML
    private Label label_error;

    private Stage stage;
    private double total;
    private Object[] result;

    public void init(Stage stage, Scene scene, double total, String typeDiscount, double discount) {
        this.stage = stage;
        this.total = total;
        String type = MONTANT.equals(typeDiscount) ? MONTANT : POURCENTAGE;
        result = new Object[] {discount, type};
        label_total.setText("Total : " + Formats.CURRENCY.formatValue(total));
        (MONTANT.equals(type) ? radio_amount : radio_percent).setSelected(true);
        if (discount > 0) {
            text_discount.setText(Formats.DOUBLE.formatValue(discount));
        }
        text_discount.textProperty().addListener((o, a, b) -> showTotal());
        radio_percent.selectedProperty().addListener((o, a, b) -> showTotal());
        showTotal();
    }

    /** The amount the discount takes off the total, or NaN when it is not a valid discount. */
    private double amount() {
        double value = PopUpFields.number(text_discount, 0);
        double max = radio_percent.isSelected() ? 100 : total;
        if (Double.isNaN(value) || value < 0 || value > max) {
            return Double.NaN;
        }
        return radio_percent.isSelected() ? Math.round(total * value) / 100.0 : value;
    }

    private void showTotal() {
        double amount = amount();
        label_error.setText(Double.isNaN(amount) ? "Remise invalide" : "");
        label_newTotal.setText(Double.isNaN(amount) ? ""
                : "Total après remise : " + Formats.CURRENCY.formatValue(total - amount));
    }

    public void validate() {
        if (!Double.isNaN(amount())) {
            result = new Object[] {PopUpFields.number(text_discount, 0), radio_percent.isSelected() ? POURCENTAGE : MONTANT};
            stage.close();
        }
    }

    public void cancel() {
        stage.close();
    }

    public Object[] getResult() {
        return result;
    }
}
