package com.telvozo.controllers;

import javafx.scene.control.TextField;
import javafx.scene.paint.Color;

/**
 * What the fields of the caisse pop-ups hold: numbers typed French style ("12,5") or not ("12.5"), and the
 * "r,g,b" colours of the catalogue.
 */
final class PopUpFields {

    private PopUpFields() {
    }

    /** The number typed in the field; empty when the field is empty; NaN when it is no number. */
    static double number(TextField field, double empty) {
        String text = field.getText() == null ? "" : field.getText().trim().replace(',', '.');
        if (text.isEmpty()) {
            return empty;
        }
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** The "r,g,b" colour; the caisse's orange (#f5a623) when there is none. */
    static Color color(String rgb) {
        if (rgb == null) {
            return Color.web("#f5a623");
        }
        String[] c = rgb.split(",");
        return Color.rgb(Integer.parseInt(c[0].trim()), Integer.parseInt(c[1].trim()), Integer.parseInt(c[2].trim()));
    }

    static String rgb(Color color) {
        return Math.round(color.getRed() * 255) + "," + Math.round(color.getGreen() * 255) + ","
                + Math.round(color.getBlue() * 255);
    }
}
