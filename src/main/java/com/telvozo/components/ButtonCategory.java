package com.telvozo.components;

import javafx.scene.control.Button;

/**
 * A category's button with its own colour ("#rrggbb"), to give it back after another category was picked.
 */
public class ButtonCategory {

    private final Button bouton;
    private final String color;

    public ButtonCategory(Button bouton, String color) {
        this.bouton = bouton;
        this.color = color;
    }

    public Button getBouton() {
        return bouton;
    }

    public String getColor() {
        return color;
    }
}
