package com.telvozo.controllers;

import javafx.stage.Stage;

/**
 * The size of the product that goes into the basket (popUp_size.fxml).
 * Result: [0] String size "junior", "senior" or "mega" ("" when cancelled), [1] Boolean chosen.
 */
public class sizeProductController {

    private Stage stage;
    private Object[] result;

    public void init(Stage stage) {
        this.stage = stage;
        result = new Object[] {"", false};
    }

    public void junior() {
        choose("junior");
    }

    public void senior() {
        choose("senior");
    }

    public void mega() {
        choose("mega");
    }

    public void cancel() {
        stage.close();
    }

    private void choose(String size) {
        result = new Object[] {size, true};
        stage.close();
    }

    public Object[] getResult() {
        return result;
    }
}
