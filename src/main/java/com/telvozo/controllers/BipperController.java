package com.telvozo.controllers;

import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

/**
 * The buzzer (bipper) given to the customer and the order type ("Sur Place" or "A Emporter").
 */
public class BipperController {

    @FXML
    TextField text_bipper;

    private Stage stage;
    private Object[] result;

    public void init(Stage stage, Scene scene) {
        this.stage = stage;
        // result: the buzzer number, the order type, validated
        result = new Object[] {0, "", false};
    }

    public void surPlace() {
        valid("Sur Place");
    }

    public void emporter() {
        valid("A Emporter");
    }

    private void valid(String type) {
        int bipper;
        try {
            bipper = Integer.parseInt(text_bipper.getText().trim());
        } catch (NumberFormatException e) {
            bipper = 0;
        }
        if (bipper <= 0) {
            text_bipper.requestFocus();
            return;
        }
        result = new Object[] {bipper, type, true};
        stage.close();
    }

    public void cancel() {
        stage.close();
    }

    public Object[] getResult() {
        return result;
    }
}
