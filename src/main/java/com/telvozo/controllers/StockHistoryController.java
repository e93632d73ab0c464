/*
 * Shows stock movements in a five-column table whose rows are string arrays. initialize must run
 * first: it fetches the sales data bean and binds each column to one array slot. load then fills
 * the table from getStockMovements, and back returns to the previous task.
 */
package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import java.util.List;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

/**
 * The history of the stock movements, newest first.
 */
public class StockHistoryController {

    @FXML
    TableView<String[]> tableView;
    @FXML
    TableColumn<String[], String> date;
    @FXML
    TableColumn<String[], String> product;
    @FXML
    TableColumn<String[], String> operation;
    @FXML
    TableColumn<String[], String> quantity;
    @FXML
    TableColumn<String[], String> user;

    private AppView m_App;
    private DataLogicSales dlSales;

    public void initialize(AppView app, Scene scene) throws BasicException {
        this.m_App = app;
        dlSales = (DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales");
        // The list order fixes the slot each column reads: date from [0], product [1], operation
        // [2], quantity [3], user [4]. Every row array must hold at least five entries.
        List<TableColumn<String[], String>> columns = List.of(date, product, operation, quantity, user);
        for (int i = 0; i < columns.size(); i++) {
            // The index is copied into a final local because the lambda cannot capture the
            // changing loop variable i.
            final int index = i;
            columns.get(i).setCellValueFactory(row -> new SimpleStringProperty(row.getValue()[index]));
        }
    }

    /**
     * Replaces the whole item list on each call, so calling it again refreshes the table rather
     * than appending to it. dlSales must already have been set by initialize.
     */
    public void load() throws BasicException {
        tableView.setItems(FXCollections.observableArrayList(dlSales.getStockMovements()));
    }

    public void back() {
        m_App.getAppUserView().showTask(AppLocal.view_back);
    }
}
