package com.telvozo.controllers;

import javafx.fxml.FXML;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

/**
 * A barcode typed by hand (popUp_barcode.fxml); the caisse checks it and adds its product.
 * Result: [0] String code ("" when cancelled), [1] Boolean validated.
 */
public class barCodeController {

    @FXML
    private TextField text_code;

    private Stage stage;
    private Object[] result;

    public void init(Stage stage) {
        this.stage = stage;
        result = new Object[] {"", false};
    }

    public void validate() {
        result = new Object[] {text_code.getText().trim(), true};
        stage.close();
    }

    public void cancel() {
        stage.close();
    }

    public Object[] getResult() {
        return result;
    }
}
