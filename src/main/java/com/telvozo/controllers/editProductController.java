/*
 * Edits a product in place from a modal stage. init loads its name, colour and position into the
 * controls. validate writes them back into the same ProductInfoExt and closes with a true flag;
 * cancel closes with the false flag built by init and leaves the product unchanged.
 */
package com.telvozo.controllers;

import com.telvozo.pos.ticket.ProductInfoExt;
import javafx.fxml.FXML;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

/**
 * The name, colour and position of a product of the caisse (popUp_editProduct.fxml, edition mode).
 * The position is shown from 1, stored from 0.
 * Result: [0] ProductInfoExt edited, [1] Integer its old position, [2] Boolean changed.
 */
public class editProductController {

    @FXML
    private TextField text_name;
    @FXML
    private ColorPicker color_picker;
    @FXML
    private Spinner<Integer> spinner_position;
    @FXML
    private Label label_error;

    private Stage stage;
    private ProductInfoExt product;
    private Object[] result;

    public void init(Stage stage, ProductInfoExt product) {
        this.stage = stage;
        this.product = product;
        text_name.setText(product.getName());
        // A product without a colour string opens with the default colour; after validation it
        // always has one stored as "r,g,b".
        color_picker.setValue(PopUpFields.color(product.getColor()));
        spinner_position.setValueFactory(
                new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 999, product.getOrder_item() + 1));
        result = new Object[] {product, product.getOrder_item(), false};
    }

    public void validate() {
        String name = text_name.getText().trim();
        if (name.isEmpty()) {
            label_error.setText("Nom obligatoire");
            return;
        }
        // Captured before setOrder_item changes it, so the result holds the position the product
        // is leaving.
        int oldPosition = product.getOrder_item();
        product.setName(name);
        product.setColor(PopUpFields.rgb(color_picker.getValue()));
        // The position goes back to the stored base by subtracting one.
        product.setOrder_item(spinner_position.getValue() - 1);
        result = new Object[] {product, oldPosition, true};
        stage.close();
    }

    public void cancel() {
        stage.close();
    }

    public Object[] getResult() {
        return result;
    }
}
