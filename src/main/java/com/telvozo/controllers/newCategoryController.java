/*
 * Asks for a new category's name in a modal stage. validate refuses a blank name with an error and
 * stays open; otherwise it stores the trimmed name with true and closes.
 */
package com.telvozo.controllers;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

/**
 * A new category, made from the caisse (popUp_newCategory.fxml).
 * Result: [0] String name, [1] Boolean validated.
 */
public class newCategoryController {

    @FXML
    private TextField text_name;
    @FXML
    private Label label_error;

    private Stage stage;
    private Object[] result;

    public void init(Stage stage) {
        this.stage = stage;
        // Cancelling leaves this default: an empty name with false.
        result = new Object[] {"", false};
    }

    public void validate() {
        String name = text_name.getText().trim();
        if (name.isEmpty()) {
            label_error.setText("Nom obligatoire");
        } else {
            result = new Object[] {name, true};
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
