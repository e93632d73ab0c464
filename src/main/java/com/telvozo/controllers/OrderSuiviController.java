/*
 * Controller of the pending-order list; init takes the data beans, and load builds one table row
 * per pending ticket while remembering which ticket each row shows. pick hands the selected ticket
 * to the caisse through AppLocal, and back then returns to AppLocal.view_back. The row-to-ticket
 * map is swapped in together with the rows on the FX thread, so pick only finds tickets of the
 * rows on display.
 */
package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicCustomers;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.ticket.AddressInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketInfoViewLivre;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;

/**
 * The order follow-up: the pending orders. The one picked goes back to the caisse, with its lines, in
 * AppLocal.ticketLV for a delivery order and AppLocal.ticket otherwise.
 */
public class OrderSuiviController {

    @FXML
    private TableView<TicketInfoViewLivre> tableOrders;

    private AppView m_App;
    private DataLogicSales dlSales;
    private DataLogicCustomers dlCustomers;
    /**
     * Finds the ticket behind each table row; each load replaces it whole.
     */
    private Map<TicketInfoViewLivre, TicketInfo> tickets = new HashMap<>();

    public void init(AppView app, Scene scene) throws BasicException {
        m_App = app;
        dlSales = (DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales");
        dlCustomers = (DataLogicCustomers) app.getBean("com.telvozo.dao.DataLogicCustomers");
    }

    /** Lists the pending orders, oldest first. */
    public void load() throws BasicException {
        SimpleDateFormat hour = new SimpleDateFormat("HH:mm");
        List<TicketInfoViewLivre> rows = new ArrayList<>();
        Map<TicketInfoViewLivre, TicketInfo> map = new HashMap<>();
        for (TicketInfo t : dlSales.loadTicketsAttente()) {
            // A negative address id means no address, so no lookup is made and the city column
            // stays empty.
            AddressInfo address = t.getAddress() < 0 ? null : dlCustomers.getAddressID(t.getAddress());
            TicketInfoViewLivre row = new TicketInfoViewLivre(String.valueOf(t.getNumero_order()),
                    hour.format(t.getDate()), t.getTempsLv(), t.getCustomer() == null ? null : t.getCustomer().getName(),
                    address == null ? null : address.getCity(), t.getModePayment(), t.printTotal(),
                    t.getUser() == null ? null : t.getUser().getName(),
                    t.getLivreur() == null ? null : t.getLivreur().getName());
            map.put(row, t);
            rows.add(row);
        }
        // The data is read on the caller's thread; only the map and the table are set on the FX
        // thread, one after the other in one task.
        Platform.runLater(() -> {
            tickets = map;
            tableOrders.getItems().setAll(rows);
        });
    }

    @FXML
    public void clickOrder(MouseEvent event) {
        // A double click acts as "Reprendre".
        if (event.getClickCount() == 2) {
            pick();
        }
    }

    /** "Reprendre": the order selected goes back to the caisse to be updated. */
    @FXML
    public void pick() {
        // With no selection the key is null, the map gives null and nothing happens.
        TicketInfo ticket = tickets.get(tableOrders.getSelectionModel().getSelectedItem());
        if (ticket == null) {
            return;
        }
        // Only a ticket of type "En Livraison" goes to ticketLV; the other slot is set to null, so
        // the caisse finds exactly one ticket.
        boolean livraison = "En Livraison".equals(ticket.getType());
        AppLocal.ticketLV = livraison ? ticket : null;
        AppLocal.ticket = livraison ? null : ticket;
        // Clears any table chosen earlier, so the order does not attach to it.
        AppLocal.table = null;
        back();
    }

    @FXML
    public void back() {
        AppLocal.view_current = AppLocal.view_back;
        m_App.getAppUserView().showTask(AppLocal.view_back);
    }
}
