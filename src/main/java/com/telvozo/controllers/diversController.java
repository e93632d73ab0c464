/*
 * Collects a miscellaneous item in a modal stage. validate checks the typed price and quantity; on
 * bad input it shows an error and stays open, otherwise it stores the item in result and closes.
 * The caller reads getResult after the stage closes.
 */
package com.telvozo.controllers;

import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.TaxInfo;
import java.util.List;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

/**
 * A miscellaneous product ("Produit Divers") typed at the till (popUp_Divers.fxml): name, unit price with
 * tax, quantity and VAT rate.
 * Result: [0] TaxInfo, [1] Double price, [2] String name, [3] Double quantity, [4] Boolean add to the ticket.
 */
public class diversController {

    @FXML
    private TextField text_name;
    @FXML
    private TextField text_price;
    @FXML
    private TextField text_quantity;
    @FXML
    private ComboBox<TaxInfo> combo_tax;
    @FXML
    private Label label_error;

    private Stage stage;
    private Object[] result;

    public void init(Stage stage, List<TaxInfo> taxes, List<CategoryInfo> categories) {
        this.stage = stage;
        combo_tax.getItems().setAll(taxes);
        combo_tax.getSelectionModel().selectFirst();
        // This default, with the first tax, zero price and quantity and false, is what a cancelled
        // stage returns.
        result = new Object[] {combo_tax.getValue(), 0.0, "", 0.0, false};
    }

    public void validate() {
        double price = PopUpFields.number(text_price, Double.NaN);
        // An empty quantity counts as 1, but an empty price is invalid. A price of 0 is accepted,
        // while the quantity must be above 0; for example "2,5" in the quantity field gives 2.5.
        double quantity = PopUpFields.number(text_quantity, 1);
        if (Double.isNaN(price) || price < 0) {
            label_error.setText("Prix invalide");
        } else if (Double.isNaN(quantity) || quantity <= 0) {
            label_error.setText("Quantité invalide");
        } else {
            // A blank name becomes "Produit Divers".
            String name = text_name.getText().trim().isEmpty() ? "Produit Divers" : text_name.getText().trim();
            result = new Object[] {combo_tax.getValue(), price, name, quantity, true};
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
