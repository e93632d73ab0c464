/*
 * Fills the statistics screen for one business day. initialize wires the table columns and date
 * format, sets the picker to the current business day and loads its figures. initializer turns the
 * picked date into start and end instants from AppLocal.dateStart and AppLocal.dateEnd. It then
 * sums the per-hour orders and turnover and fills the product and order-type tables through
 * DataLogicSales. A new date pick reloads the figures only after initalizeAction has been called.
 * On a load failure every figure is blanked and an error notice is shown.
 */
package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.ticket.HourInfo;
import com.telvozo.pos.ticket.OrderStatisticInfo;
import com.telvozo.pos.ticket.ProduitStatistic;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.beans.property.SimpleStringProperty;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.util.converter.LocalDateStringConverter;
import javax.swing.JFrame;

/**
 * The statistics screen: for the business day picked (today first: the day that began at the last opening
 * hour), the turnover, the number of orders, the products and the types of order sold.
 */
public class StatsController {

    @FXML
    private DatePicker datepicker;
    @FXML
    private Label turnover;
    @FXML
    private Label orders;
    @FXML
    private TableView<ProduitStatistic> products;
    @FXML
    private TableColumn<ProduitStatistic, String> productName;
    @FXML
    private TableColumn<ProduitStatistic, String> productQtt;
    @FXML
    private TableColumn<ProduitStatistic, String> productTurnover;
    @FXML
    private TableView<OrderStatisticInfo> types;
    @FXML
    private TableColumn<OrderStatisticInfo, String> typeName;
    @FXML
    private TableColumn<OrderStatisticInfo, String> typeOrders;

    private DataLogicSales dlSales;

    public void initialize(AppView app, Scene scene) throws BasicException {
        dlSales = (DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales");
        productName.setCellValueFactory(c -> new SimpleStringProperty(c.getValue().getName()));
        productQtt.setCellValueFactory(c -> new SimpleStringProperty(Formats.DOUBLE.formatValue(c.getValue().getQtt())));
        // A product's turnover is worked out here as quantity times unit price, not read as a
        // total; 3 sold at 4.50 shows 13.50.
        productTurnover.setCellValueFactory(c -> new SimpleStringProperty(
                Formats.CURRENCY.formatValue(c.getValue().getQtt() * c.getValue().getPrice())));
        typeName.setCellValueFactory(c -> new SimpleStringProperty(c.getValue().getType()));
        typeOrders.setCellValueFactory(c -> new SimpleStringProperty(Formats.INT.formatValue(c.getValue().getQuantity())));
        DateTimeFormatter format = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        datepicker.setConverter(new LocalDateStringConverter(format, format));
        // Subtracting dateStart hours before taking the date counts hours before opening as the
        // previous day. With dateStart 6, at 03:00 on the 12th the picker shows the 11th.
        datepicker.setValue(LocalDateTime.now().minusHours(AppLocal.dateStart).toLocalDate());
        initializer();
    }

    /** Reloads the figures when another day is picked. */
    public void initalizeAction() {
        // The listener only exists once this has been called, so until then picking another date
        // changes nothing on screen.
        datepicker.setOnAction(e -> initializer());
    }

    /** Shows the figures of the day picked: from its first hour to its last, the next morning when it ends after midnight. */
    public void initializer() {
        ZonedDateTime day = datepicker.getValue().atStartOfDay(ZoneId.systemDefault());
        Date start = Date.from(day.plusHours(AppLocal.dateStart).toInstant());
        // When dateStart is not below dateEnd, the day runs past midnight. With dateStart 10 and
        // dateEnd 2, the end is the picked day plus 26 hours, that is 02:00 the next morning.
        // Equal hours give a full 24-hour span.
        Date end = Date.from(day.plusHours(AppLocal.dateStart >= AppLocal.dateEnd ? AppLocal.dateEnd + 24 : AppLocal.dateEnd).toInstant());
        try {
            int count = 0;
            double total = 0;
            // The order count and turnover both come from the per-hour rows, so they cover exactly
            // the same window as the two tables below.
            for (HourInfo hour : dlSales.loadSatisticByHour(start, end)) {
                count += hour.getOrders();
                total += hour.getTurnover();
            }
            turnover.setText(Formats.CURRENCY.formatValue(total));
            orders.setText(Formats.INT.formatValue(count));
            products.getItems().setAll(dlSales.loadSatisticProducts(start, end));
            types.getItems().setAll(dlSales.loadSatisticOrder(start, end));
        } catch (BasicException e) {
            Logger.getLogger(StatsController.class.getName()).log(Level.SEVERE,
                    "Impossible de charger les statistiques", e);
            // Blanking every figure keeps numbers from a previously loaded day from standing
            // beside the error notice.
            turnover.setText("");
            orders.setText("");
            products.getItems().clear();
            types.getItems().clear();
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Impossible de charger les statistiques.", 3000,
                    NPosition.CENTER);
        }
    }
}
