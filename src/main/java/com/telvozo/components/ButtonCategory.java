package com.telvozo.components;

import javafx.scene.control.Button;

/**
 * A category button and its colour ("#rrggbb"), to give the button its colour back when another is chosen.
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
