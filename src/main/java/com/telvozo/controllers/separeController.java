package com.telvozo.controllers;

import javafx.stage.Stage;

/**
 * Before paying: the whole order at once, or split between the guests.
 */
public class separeController {

    private Stage stage;
    private Object[] result;

    public void init(Stage stage) {
        this.stage = stage;
        // result: split payment, validated
        result = new Object[] {false, false};
    }

    public void payAll() {
        result = new Object[] {false, true};
        stage.close();
    }

    public void paySepare() {
        result = new Object[] {true, true};
        stage.close();
    }

    public void cancel() {
        stage.close();
    }

    public Object[] getResult() {
        return result;
    }
}
