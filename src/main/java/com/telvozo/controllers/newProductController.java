package com.telvozo.controllers;

import com.telvozo.pos.ticket.TaxInfo;
import com.telvozo.pos.util.BarCodeValidator;
import java.util.List;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

/**
 * A new product of the current category, made from the caisse (popUp_newProduct.fxml): name, price with
 * tax, stock quantity, VAT rate and barcode (none, or a valid one).
 * Result: [0] String name, [1] Double price, [2] Double quantity (0 when none is typed), [3] TaxInfo,
 * [4] String barcode, [5] Boolean validated.
 */
public class newProductController {

    @FXML
    private TextField text_name;
    @FXML
    private TextField text_price;
    @FXML
    private TextField text_quantity;
    @FXML
    private ComboBox<TaxInfo> combo_tax;
    @FXML
    private TextField text_barcode;
    @FXML
    private Label label_error;

    private Stage stage;
    private Object[] result;

    public void init(Stage stage, List<TaxInfo> taxes) {
        this.stage = stage;
        combo_tax.getItems().setAll(taxes);
        combo_tax.getSelectionModel().selectFirst();
        result = new Object[] {"", 0.0, 0.0, combo_tax.getValue(), "", false};
    }

    public void validate() {
        String name = text_name.getText().trim();
        double price = PopUpFields.number(text_price, Double.NaN);
        double quantity = PopUpFields.number(text_quantity, 0);
        String barcode = text_barcode.getText().trim();
        if (name.isEmpty()) {
            label_error.setText("Nom obligatoire");
        } else if (Double.isNaN(price) || price < 0) {
            label_error.setText("Prix invalide");
        } else if (Double.isNaN(quantity) || quantity < 0) {
            label_error.setText("Quantité invalide");
        } else if (!barcode.isEmpty() && !BarCodeValidator.isValidBarcode(barcode)) {
            label_error.setText("Code-barres invalide");
        } else {
            result = new Object[] {name, price, quantity, combo_tax.getValue(), barcode, true};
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
