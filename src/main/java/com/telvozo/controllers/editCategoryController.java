/*
 * Edits a category in place from a modal stage. init fills the name, colour and position controls
 * from the category. validate writes them back into the same CategoryInfo object and closes;
 * cancel closes without touching it.
 */
package com.telvozo.controllers;

import com.telvozo.pos.ticket.CategoryInfo;
import javafx.fxml.FXML;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

/**
 * The name, colour and position of a category of the caisse (popUp_editCategory.fxml, edition mode).
 * The position is shown from 1, stored from 0.
 * Result: [0] CategoryInfo edited, [1] Integer its old position, [2] Boolean changed.
 */
public class editCategoryController {

    @FXML
    private TextField text_name;
    @FXML
    private ColorPicker color_picker;
    @FXML
    private Spinner<Integer> spinner_position;
    @FXML
    private Label label_error;

    private Stage stage;
    private CategoryInfo category;
    private Object[] result;

    public void init(Stage stage, CategoryInfo category) {
        this.stage = stage;
        this.category = category;
        text_name.setText(category.getName());
        // A category with no colour string opens with the default colour; validation then always
        // stores a colour as "r,g,b".
        color_picker.setValue(PopUpFields.color(category.getColor()));
        spinner_position.setValueFactory(
                new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 999, category.getOrdercategory() + 1));
        result = new Object[] {category, category.getOrdercategory(), false};
    }

    public void validate() {
        String name = text_name.getText().trim();
        if (name.isEmpty()) {
            label_error.setText("Nom obligatoire");
            return;
        }
        // Read before the setters below overwrite it, so the caller gets both the old position and
        // the new one.
        int oldPosition = category.getOrdercategory();
        category.setName(name);
        category.setColor(PopUpFields.rgb(color_picker.getValue()));
        // Converted back to the stored base, so 3 shown is stored as 2.
        category.setOrdercategory(spinner_position.getValue() - 1);
        result = new Object[] {category, oldPosition, true};
        stage.close();
    }

    public void cancel() {
        stage.close();
    }

    public Object[] getResult() {
        return result;
    }
}
