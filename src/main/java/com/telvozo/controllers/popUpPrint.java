package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.beans.Duplicata;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.printer.Decreaser;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import java.text.SimpleDateFormat;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.fxml.FXML;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.stage.Stage;

/**
 * "Rappel ticket": the tickets of the day; the one picked is printed again (a duplicate) or taken back into
 * the basket.
 */
public class popUpPrint {

    @FXML
    ListView<TicketInfo> list_tickets;
    @FXML
    ListView<String> list_lines;

    private Stage stage;
    private DataLogicSales dlSales;
    private Object[] result;

    public void init(Stage stage, AppView app) throws BasicException {
        this.stage = stage;
        // result: the ticket taken back, take it back into the basket, the catalogue changed
        result = new Object[] {new TicketInfo(), false, false};
        dlSales = (DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales");

        list_tickets.setCellFactory(view -> new ListCell<TicketInfo>() {
            @Override
            protected void updateItem(TicketInfo ticket, boolean empty) {
                super.updateItem(ticket, empty);
                setText(empty || ticket == null ? null : printTicket(ticket));
            }
        });
        list_tickets.getSelectionModel().selectedItemProperty().addListener((o, old, ticket) -> {
            list_lines.getItems().clear();
            if (ticket != null) {
                for (TicketLineInfo line : ticket.getLines()) {
                    list_lines.getItems().add(line.isNext() ? line.getNextRetourn()
                            : line.printMultiply() + " x " + line.printName() + "   " + line.printValue());
                }
            }
        });
        list_tickets.getItems().setAll(dlSales.getTicketsOfDay(app.getActiveCashIndex()));
    }

    /** The row of a ticket in the list: number, hour, type, table, total, status. */
    static String printTicket(TicketInfo ticket) {
        return "N° " + ticket.getNumero_order() + "   " + new SimpleDateFormat("HH:mm").format(ticket.getDate())
                + "   " + (ticket.getType() == null ? "" : ticket.getType())
                + (ticket.getTable() == null ? "" : "   Table " + ticket.getTable().getNumber())
                + "   " + ticket.printTotal()
                + (TicketInfo.STATUS_PAID.equals(ticket.getStatus()) ? "   payé" : "   en attente");
    }

    /** Takes the ticket picked back into the basket: its lines, as new lines to pay. */
    public void loadTicket() {
        TicketInfo ticket = list_tickets.getSelectionModel().getSelectedItem();
        if (ticket == null) {
            return;
        }
        for (TicketLineInfo line : ticket.getLines()) {
            line.setID(-1);
            line.setPaid(false);
        }
        result = new Object[] {ticket, true, false};
        stage.close();
    }

    /** Prints the receipt of the ticket picked again; the duplicate is counted (Decreaser) once it is printed. */
    public void printDuplicata() {
        TicketInfo ticket = list_tickets.getSelectionModel().getSelectedItem();
        if (ticket == null) {
            return;
        }
        int lines = 0;
        for (TicketLineInfo line : ticket.getLines()) {
            if (!line.isNext()) {
                lines++;
            }
        }
        try {
            Duplicata duplicata = new Duplicata(ticket.getId(), ticket.getId(), lines, "TICKET",
                    AppLocal.user == null ? null : AppLocal.user.getId(), ticket.getNumero_order());
            Decreaser.getInstance(dlSales, ticket.getId(), "DUPLICATA", duplicata);
            new PrinterHelper().printCaisseTickets(ticket.getNumero_order(), ticket, dlSales.getEnteteByDuplicata(ticket.getId()));
        } catch (BasicException ex) {
            Logger.getLogger(popUpPrint.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void close() {
        stage.close();
    }

    public Object[] getResult() {
        return result;
    }
}
