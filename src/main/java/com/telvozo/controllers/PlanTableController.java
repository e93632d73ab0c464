package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.ticket.TableInfo;
import com.telvozo.pos.ticket.TicketInfo;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

/**
 * The table plan ("Commandes en attente"): the tables, free or holding a pending order. When the caisse asks
 * for a table (AppLocal.chooseTable) a free one is picked into AppLocal.table; otherwise a taken one gives its
 * pending order, with its lines, in AppLocal.ticket. Then back to the view in AppLocal.view_back.
 */
public class PlanTableController {

    @FXML
    private Label title;
    @FXML
    private GridPane gridTables;

    private AppView m_App;
    private DataLogicSales dlSales;

    public void init(AppView app, Scene scene) throws BasicException {
        m_App = app;
        dlSales = (DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales");
    }

    /** Shows the tables; only those that the caisse's request can use are enabled. */
    public void load() throws BasicException {
        List<TableInfo> tables = dlSales.getTables();
        boolean choose = AppLocal.chooseTable;
        Platform.runLater(() -> {
            title.setText(choose ? "Choisissez une table libre" : "Commandes en attente");
            gridTables.getChildren().clear();
            for (int i = 0; i < tables.size(); i++) {
                TableInfo table = tables.get(i);
                Button button = new Button("Table " + table.getNumber() + "\n"
                        + (table.isAvailable() ? "Libre" : "Occup\u00e9e"));
                button.getStyleClass().add(table.isAvailable() ? "table_free" : "table_taken");
                button.setPrefSize(120, 80);
                button.setDisable(choose != table.isAvailable());
                button.setOnAction(e -> pick(table));
                gridTables.add(button, i % 6, i / 6);
            }
        });
    }

    private void pick(TableInfo table) {
        if (AppLocal.chooseTable) {
            AppLocal.table = table;
        } else {
            try {
                TicketInfo ticket = dlSales.loadTicketAttenteTable(table.getId());
                if (ticket == null) {
                    return;
                }
                AppLocal.ticket = ticket;
                AppLocal.ticketLV = null;
                AppLocal.table = null;
            } catch (BasicException ex) {
                Logger.getLogger(PlanTableController.class.getName()).log(Level.SEVERE, null, ex);
                return;
            }
        }
        goBack();
    }

    /** "Retour": back without a table. */
    @FXML
    public void back() {
        AppLocal.chooseTable = false;
        goBack();
    }

    private void goBack() {
        AppLocal.view_current = AppLocal.view_back;
        m_App.getAppUserView().showTask(AppLocal.view_back);
    }
}
