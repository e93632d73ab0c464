/*
 * Lets the user pick a free table and a number of persons in a modal stage; the caller reads the
 * choice with getResult after the stage closes. init builds one button per table and disables
 * those whose id appears among the unavailable tables. choose checks the persons field and closes
 * with the choice, while cancel closes and leaves the default result.
 */
package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.ticket.TableInfo;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.FlowPane;
import javafx.stage.Stage;

/**
 * Choice of the table (and the number of persons) of an order: the tables taken by a pending order are
 * shown taken and can't be chosen.
 */
public class TableController {

    @FXML
    FlowPane pane_tables;
    @FXML
    TextField text_persons;

    private Stage stage;
    private Object[] result;

    public void init(Stage stage, AppView app) throws BasicException {
        this.stage = stage;
        // result: the table chosen, the number of persons, validated
        result = new Object[] {new TableInfo(0, 0, true), 0, false};

        DataLogicSales dlSales = (DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales");
        // Ids of taken tables go into a set, so checking each table is a lookup rather than a scan
        // of the list.
        Set<Integer> taken = new HashSet<>();
        for (TableInfo table : dlSales.getunavailableTables()) {
            taken.add(table.getId());
        }
        List<TableInfo> tables = dlSales.getTables();
        // Cleared first so that a second init does not add a duplicate set of buttons.
        pane_tables.getChildren().clear();
        for (TableInfo table : tables) {
            Button button = new Button();
            button.setPrefSize(100, 70);
            if (taken.contains(table.getId())) {
                button.setText("Table " + table.getNumber() + "\noccupée");
                button.setDisable(true);
            } else {
                button.setText("Table " + table.getNumber());
                button.setOnAction(e -> choose(table));
            }
            pane_tables.getChildren().add(button);
        }
    }

    /**
     * A persons field that is empty, not an integer, zero or negative keeps the stage open and
     * focuses the field. For example "abc" becomes 0 and is refused, while "4" closes with {table,
     * 4, true}.
     */
    private void choose(TableInfo table) {
        int persons;
        try {
            persons = Integer.parseInt(text_persons.getText().trim());
        } catch (NumberFormatException e) {
            persons = 0;
        }
        if (persons <= 0) {
            text_persons.requestFocus();
            return;
        }
        result = new Object[] {table, persons, true};
        stage.close();
    }

    /**
     * Closing without choosing leaves the result built in init, whose last entry false tells the
     * caller that nothing was chosen.
     */
    public void cancel() {
        stage.close();
    }

    public Object[] getResult() {
        return result;
    }
}
