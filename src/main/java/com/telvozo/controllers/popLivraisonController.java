/*
 * A JavaFX dialog for an order's delivery: init fills the driver and payment choices from the
 * caller's values and stores a default result, valid replaces it with the chosen values and closes
 * the stage, and cancel closes it unchanged. The caller reads getResult once the stage has closed,
 * and index 3 tells whether the user validated. init must run before valid or cancel, since both
 * close the stored stage.
 */
package com.telvozo.controllers;

import com.telvozo.pos.ticket.LivreurInfo;
import java.util.List;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

/**
 * The delivery of an order: its driver, how the customer pays and the delivery time; preset with the
 * order's values when it is updated.
 */
public class popLivraisonController {

    @FXML
    ComboBox<LivreurInfo> combo_livreur;
    @FXML
    ComboBox<String> combo_payment;
    @FXML
    TextField text_temps;
    @FXML
    Button btn_valid;

    private Stage stage;
    private Object[] result;

    public void init(Stage stage, List<LivreurInfo> livreurs, LivreurInfo livreur, String tempsLv, String modePayment,
            boolean update) {
        this.stage = stage;
        // result: the driver, the payment mode, the delivery time, validated
        result = new Object[] {livreur == null ? new LivreurInfo(0, "") : livreur,
            modePayment == null ? "" : modePayment, tempsLv == null ? "" : tempsLv, false};

        combo_livreur.getItems().setAll(livreurs);
        combo_payment.getItems().setAll("Espèces", "CB", "Chèque", "Ticket restaurant");
        if (livreur != null) {
            // Drivers are matched by id rather than by reference; if no id matches, the combo
            // stays empty and valid will refuse to close.
            for (LivreurInfo l : livreurs) {
                if (l.getId() == livreur.getId()) {
                    combo_livreur.setValue(l);
                }
            }
        } else if (!livreurs.isEmpty()) {
            // With no driver given, the first one is preselected; an empty list leaves the combo
            // unset.
            combo_livreur.setValue(livreurs.get(0));
        }
        // A null mode shows "Espèces" in the combo, while the default result keeps "".
        combo_payment.setValue(modePayment == null ? "Espèces" : modePayment);
        text_temps.setText(tempsLv == null ? "" : tempsLv);
        btn_valid.setText(update ? "Modifier" : "Valider");
    }

    public void valid() {
        // Returns with the dialog still open when either choice is unset.
        if (combo_livreur.getValue() == null || combo_payment.getValue() == null) {
            return;
        }
        result = new Object[] {combo_livreur.getValue(), combo_payment.getValue(), text_temps.getText().trim(), true};
        stage.close();
    }

    public void cancel() {
        // Leaves the result from init, whose validated flag is false.
        stage.close();
    }

    public Object[] getResult() {
        return result;
    }
}
