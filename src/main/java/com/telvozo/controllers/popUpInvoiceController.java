/*
 * Lets the user pick a paid ticket of the active cash session and print an invoice for it, made
 * out to a named customer. init sets how list cells are written, through popUpPrint.printTicket,
 * and loads the day's tickets, keeping only paid ones. printInvoice needs both a selected ticket
 * and a non-blank customer name. It calls Decreaser with the ticket id and "FACTURE", then prints
 * with the ticket's header. Errors are logged and shown in label_error, and the window stays open.
 */
package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.printer.Decreaser;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.ticket.TicketInfo;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

/**
 * An invoice ("facture") for a paid ticket of the day picked from the list, made out to the customer named.
 */
public class popUpInvoiceController {

    @FXML
    ListView<TicketInfo> list_tickets;
    @FXML
    TextField text_customer;
    @FXML
    Label label_error;

    private Stage stage;
    private DataLogicSales dlSales;

    public void init(Stage stage, AppView app) {
        this.stage = stage;
        list_tickets.setCellFactory(view -> new ListCell<TicketInfo>() {
            @Override
            protected void updateItem(TicketInfo ticket, boolean empty) {
                super.updateItem(ticket, empty);
                // Empty or null cells get null text, so a reused cell never keeps showing a ticket
                // that is no longer in it.
                setText(empty || ticket == null ? null : popUpPrint.printTicket(ticket));
            }
        });
        try {
            dlSales = (DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales");
            // If loading fails part way through, the list keeps whatever tickets were already
            // added before the exception.
            for (TicketInfo ticket : dlSales.getTicketsOfDay(app.getActiveCashIndex())) {
                if (TicketInfo.STATUS_PAID.equals(ticket.getStatus())) {
                    list_tickets.getItems().add(ticket);
                }
            }
        } catch (BasicException ex) {
            Logger.getLogger(popUpInvoiceController.class.getName()).log(Level.SEVERE, null, ex);
            label_error.setText("Impossible de charger les tickets du jour");
        }
    }

    /** Prints the invoice of the ticket picked; the ticket's invoice count goes up once it is printed. */
    public void printInvoice() {
        TicketInfo ticket = list_tickets.getSelectionModel().getSelectedItem();
        String customer = text_customer.getText().trim();
        if (ticket == null || customer.isEmpty()) {
            label_error.setText("Choisissez un ticket et saisissez le nom du client");
            return;
        }
        try {
            // Decreaser runs before printing, so if it throws, no invoice is printed.
            Decreaser.getInstance(dlSales, ticket.getId(), "FACTURE");
            new PrinterHelper().printFacture(ticket, customer, dlSales.getEnteteByTicket(ticket.getId()));
        } catch (BasicException ex) {
            Logger.getLogger(popUpInvoiceController.class.getName()).log(Level.SEVERE, null, ex);
            label_error.setText("Impossible d'imprimer la facture");
            return;
        }
        // Reached only after a successful print; each failure path returns earlier, leaving the
        // window open so the user can try again.
        stage.close();
    }

    public void close() {
        stage.close();
    }
}
