/*
 * Shows the finished kiosk order read from AppLocal.ticketBorne, then either returns to the
 * catalogue scene given to initialize or records the order. confirm computes each line's tax
 * split, assigns the next order number and stamps the user, cash session and date. It then saves
 * the order as pending, prints the kitchen tickets, clears the shared order and returns to the
 * kiosk home.
 */
package com.telvozo.controllers.borne;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import java.sql.SQLException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

/**
 * The kiosk's summary: the order, its total and its payment mode. Confirming stores it as a pending order
 * and prints its kitchen tickets, then shows the home page; going back shows the scene it was given (the
 * catalogue).
 */
public class SummaryOrdercontroller {

    private JRootApp m_App;
    private Scene catalogScene;

    @FXML
    Label type_order;
    @FXML
    ListView<String> lines;
    @FXML
    Label mode_payment;
    @FXML
    Label total;

    public void initialize(JRootApp app, Scene scene) throws BasicException {
        m_App = app;
        catalogScene = scene;
        TicketInfo ticket = AppLocal.ticketBorne;
        type_order.setText(ticket.getType());
        for (TicketLineInfo line : ticket.getLines()) {
            lines.getItems().add(CatalogOrdercontroller.print(line));
        }
        // A missing payment mode shows an empty value after the label rather than the text "null".
        mode_payment.setText("Paiement : " + (ticket.getModePayment() == null ? "" : ticket.getModePayment()));
        total.setText("Total : " + ticket.printTotal());
    }

    public void back() {
        m_App.getFxPanel().setScene(catalogScene);
    }

    public void confirm() {
        TicketInfo ticket = AppLocal.ticketBorne;
        try {
            DataLogicSales dlSales = (DataLogicSales) m_App.getBean("com.telvozo.dao.DataLogicSales");
            for (TicketLineInfo line : ticket.getLines()) {
                // Prices include tax, so the pre-tax part is the line's net amount divided by one
                // plus the rate. For example, price 12, quantity 2, no discount and rate 0.1 give
                // 24/1.1 ≈ 21.82 pre-tax and ≈ 2.18 tax.
                Double ht = (line.getPrice() * line.getMultiply() - line.getDiscount()) / (1 + line.getTaxRate());
                line.setHtAmount(ht);
                line.setTaxAmount(line.getPrice() * line.getMultiply() - line.getDiscount() - ht);
            }
            // The current counter value becomes this order's number, and the stored counter is
            // advanced by one for the next order.
            int numberOrder = dlSales.getumberOrder();
            ticket.setNumero_order(numberOrder);
            dlSales.incrementNumber(numberOrder + 1);
            ticket.setUser(m_App.getAppUserView().getUser().getUserInfo());
            ticket.setActiveCash(m_App.getActiveCashIndex());
            ticket.setDate(new Date());
            // False only when call.center is "yes" and type.caisse is "client"; any other setting
            // saves the order with true.
            boolean serveur = !("yes".equals(m_App.getProperties().getProperty("call.center"))
                    && "client".equals(m_App.getProperties().getProperty("type.caisse")));
            dlSales.saveTicketAttente(ticket, m_App.getInventoryLocation(), serveur);
            new PrinterHelper().printKitchenTicketsAllProduct(ticket,
                    !"yes".equals(m_App.getProperties().getProperty("deactive.quantity")),
                    "yes".equals(m_App.getProperties().getProperty("print.fondNoir")),
                    "yes".equals(m_App.getProperties().getProperty("separate.option")));
            // The shared order is cleared only after saving and printing succeed. On an exception
            // it stays in place and the summary page stays shown.
            AppLocal.ticketBorne = null;
            m_App.showBorne();
        } catch (BasicException | SQLException ex) {
            Logger.getLogger(SummaryOrdercontroller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
