/*
 * Runs a stock-report dialog. A table lists each product with a quantity taken from a map keyed by
 * product id. The user may edit quantities, pick a date and an operation type, then confirm or
 * close. Edits go straight into the map passed to init, and the table is rebuilt from that map
 * after every edit. getResult returns a four-slot array whose last slot becomes true only when
 * valider completes.
 */
package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.format.Formats;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.StockRapportView;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.stage.Stage;

import javax.swing.JFrame;

public class popUpRapportStock {

    @FXML
    ComboBox typeOperation;
    @FXML
    TableView tableView;
    @FXML
    TableColumn name_product;
    @FXML
    TableColumn quantity;

    @FXML
    DatePicker datepicker;

    private Stage stage;
    private Object[] result;
    private List<StockRapportView> items;
    /**
     * This is the caller's own map object, so edits change it even if the dialog is closed without
     * validating.
     */
    private HashMap<Integer, Double> listeQuantity;

    private Date dateOpearion;
    private String operation;

    private DataLogicSales dlSales;

    public void init(Stage stage, HashMap<Integer, Double> listQuantity,
            DataLogicSales dlSales, Date dateOpearion, String operation) throws BasicException {
        // result: operation date, operation type, quantities, validated flag
        result = new Object[4];
        result[0] = null;
        result[1] = null;
        result[2] = null;
        result[3] = false;

        this.stage = stage;
        this.listeQuantity = listQuantity;
        this.dlSales = dlSales;

        // Column values come from the StockRapportView properties named product and quantity.
        name_product.setCellValueFactory(new PropertyValueFactory<>("product"));
        quantity.setCellValueFactory(new PropertyValueFactory<>("quantity"));

        quantity.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<StockRapportView, String>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<StockRapportView, String> t) {
                System.out.println("+++++++++++++++++++++ t.getTablePosition().getRow() : " + t.getNewValue());
                // Maps the edited row back to its product id, which is the key into listeQuantity.
                int idProduct = t.getTableView().getItems().get(t.getTablePosition().getRow()).getIdProduct();
                try {
                    // Accepts a comma as decimal separator, so "2,5" stores 2.5. An unparsable
                    // entry leaves the map unchanged and shows an error notice.
                    listeQuantity.put(idProduct, Double.parseDouble(t.getNewValue().replace(',', '.')));
                } catch (NumberFormatException ex) {
                    new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Merci de saisir une quantité valide.", 1500, NPosition.BOTTOM_RIGHT);
                }

                try {
                    // Reloads even after a parse failure, which redraws the cell with the stored
                    // value instead of the rejected text.
                    loadQuantity();
                } catch (BasicException ex) {
                    Logger.getLogger(popUpRapportStock.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        loadQuantity();

        // The given date appears in the picker as its local day in the system time zone.
        Instant instant = dateOpearion.toInstant();
        ZonedDateTime zdt = instant.atZone(ZoneId.systemDefault());
        LocalDate date = zdt.toLocalDate();

        datepicker.setValue(date);
        // Preselects the operation passed by the caller in the combo box.
        typeOperation.getSelectionModel().select(operation);
    }

    public List<StockRapportView> getItems() throws BasicException {
        items = new ArrayList<>();
        // One product lookup per map entry; rows follow HashMap key order, not the order entries
        // were added.
        for (Integer idProduct : listeQuantity.keySet()) {
            ProductInfoExt product = dlSales.getProductInfoById(idProduct);
            items.add(new StockRapportView(product.getID(), product.getName(),
                    printQuantity(listeQuantity.get(idProduct))));
        }
        return items;
    }

    public Date getDateOperation(LocalDate localDate) {
        // Builds the chosen day at midnight in the system zone, then sets hour and minute from the
        // current clock. Picking a day at 14:37 therefore gives that day at 14:37, with seconds
        // left at zero.
        Instant instant = Instant.from(localDate.atStartOfDay(ZoneId.systemDefault()));
        Date date = Date.from(instant);

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        Date dateTmp = new Date();
        cal.set(Calendar.HOUR_OF_DAY, dateTmp.getHours());
        cal.set(Calendar.MINUTE, dateTmp.getMinutes());

        return cal.getTime();
    }

    public void valider() {
        // Without a date the dialog stays open and result keeps its defaults.
        if (datepicker.getValue() == null) {
            new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION, "Merci de préciser la date de l'opération.", 1500, NPosition.BOTTOM_RIGHT);
            return;
        }
        result[0] = getDateOperation(datepicker.getValue());
        // Null when no operation is selected in the combo box.
        result[1] = typeOperation.getSelectionModel().getSelectedItem();
        // Hands back the same map the caller passed to init, now holding any edits.
        result[2] = listeQuantity;
        result[3] = true;
        stage.close();
    }

    private void loadQuantity() throws BasicException {
        items = getItems();

        ObservableList<StockRapportView> data
                = FXCollections.observableArrayList(items);
        tableView.setItems(data);
    }

    public Object[] getResult() {
        return result;
    }

    public String printQuantity(double multiply) {
        // Whole values use integer format and others decimal format, so 3.0 goes through
        // Formats.INT and 2.5 through Formats.DOUBLE.
        if (multiply == Math.round(multiply)) {
            return Formats.INT.formatValue(multiply);
        } else {
            return Formats.DOUBLE.formatValue(multiply);
        }
    }

    /**
     * Closes without touching result, so result[3] stays false.
     */
    public void closePopUp() {
        stage.close();
    }
}
