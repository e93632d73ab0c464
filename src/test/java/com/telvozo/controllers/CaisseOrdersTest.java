/*
 * Drives the till through pending orders from end to end: saving them on a table, taking them
 * back, moving, cancelling, billing and paying them line by line, delivery orders and their
 * customer's address, orders from the call centre, statistics and the customer display. Each test
 * opens the till with its own settings and rows, then checks the database through SQL and the
 * printed text. Several steps run on other threads, so tests poll for up to 100 times 50 ms before
 * asserting. pendingAtTable4 and takeBack are the shared steps that bring a pending order back
 * into the basket.
 */
package com.telvozo.controllers;

import static com.telvozo.test.SwingFind.notices;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.components.CheckBoxCell;
import com.telvozo.components.HBoxCell;
import com.telvozo.keen.OKeenProject;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.printer.DisplayStandIn;
import com.telvozo.test.CaisseDriver;
import java.io.File;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;
import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ListView;
import javafx.scene.control.TableView;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.junit.jupiter.api.Test;
import standin.StatsStandIn;

/** Pending orders, their updates, delivery, the call centre, statistics and display, through the caisse. */
class CaisseOrdersTest extends CaisseDriver {

    /**
     * Class names of the panels that the tests pass to view().
     */
    static final String PLAN = "com.telvozo.pos.sales.JPanelPlanTable";
    static final String SUIVI = "com.telvozo.pos.sales.JPanelOrderSuivi";
    static final String LV = "com.telvozo.pos.sales.JPanelLVClient";
    /**
     * A product in category 1 priced 5, added only by the test of kitchen updates.
     */
    static final String NUGGETS = "INSERT INTO PRODUCTS (NAME, CATEGORY, TAX_ID, PRICE_SELL, ORDER_ITEM, PRINTER_ID) "
            + "VALUES ('Nuggets', 1, 2, 5, 5, 1)";

    /** Frites and Coca saved pending at table 4, chosen on the plan that saving asks. */
    void pendingAtTable4() throws Exception {
        // With mandatory.table set, saving pending asks for a table, which is why the plan is
        // answered before the second "En attente".
        open("Administrateur", "mandatory.table");
        ui("Burgers", "Frites", "Boissons", "Coca", "En attente");
        on(view(PLAN), "Table 4");
        ui("En attente");
    }

    /** Takes the pending order of the row back from the order follow-up. */
    void takeBack(int row) throws Exception {
        ui("    Suivi");
        Parent suivi = view(SUIVI);
        // Selecting the row goes through run() because the table belongs to the UI thread.
        run(() -> ((TableView<?>) suivi.lookup("#tableOrders")).getSelectionModel().select(row));
        on(suivi, "Reprendre");
    }

    String table(String sql) throws Exception {
        // The sql is appended after the join, so it is an optional WHERE clause; the result pairs
        // each ticket's table number with its AVAILABLE flag.
        return rows(2, "SELECT P.NUMERO, P.AVAILABLE FROM TICKETS T JOIN PLACES P ON P.ID = T.TABLE_ID " + sql);
    }

    @Test
    void pendingOrderIsStoredPrintedAndTakesItsTableOnThePlan() throws Exception {
        // mandatory.bip makes the bipper number part of saving, here set to 7.
        open("Administrateur", "mandatory.bip");
        ui("Burgers", "Frites", "  Plan");
        on(view(PLAN), "Table 3");
        ui("En attente", "#text_bipper=7", "Sur Place");
        assertEquals("[7 pending Frites]", rows(3, "SELECT T.BIPPER, T.STATUS, L.NAME FROM TICKETS T "
                + "JOIN TICKETLINES L ON L.TICKET_ID = T.ID"));
        // "[3 false]" is table 3 with AVAILABLE false: the pending ticket holds the table.
        assertEquals("[3 false]", table(""));
        assertTrue(printed("Frites").contains("Frites"));
        ui("  Plan");
        // The plan button's text gets a second line, Occupée, once its table is taken.
        assertEquals("Table 3\nOccup\u00e9e", fx(() -> find(view(PLAN), "Table 3").getText()));
    }

    @Test
    void pendingOrderTakenBackIsUpdatedMovedCancelledAndBilled() throws Exception {
        pendingAtTable4();
        takeBack(0);
        // Both lines come back with their prices: Frites 3.00 and Coca 2.50.
        assertEquals("1|Frites|€3,00|X|1|Coca-Cola 33cl|€2,50|X|", basket());
        ui("Boissons", "Eau", "Table \n 4");
        on(view(PLAN), "Table 5");
        ui("Valider");
        // The order moved from table 4 to 5, so 5 is held and 4 is freed.
        assertEquals("[5 false]", table(""));
        assertEquals("[true]", rows(1, "SELECT AVAILABLE FROM PLACES WHERE NUMERO = 4"));
        takeBack(0);
        run(() -> ((HBoxCell) c.listView.getItems().get(0)).getButton().fire());
        ui("    Annuler");
        // Three lines remain (Frites, Coca, Eau), so cancelling after the line button was fired
        // leaves the lines as they were.
        assertEquals("[3]", rows(1, "SELECT COUNT(*) FROM TICKETLINES"));
        takeBack(0);
        ui("   valider");
        assertTrue(printed("TOTAL TTC").contains("Eau"));
        // 7.5 is Frites 3.00 plus Coca 2.50 plus Eau 2.00; the ticket stays pending after one
        // print, and the basket is emptied.
        assertEquals("[pending 7.5 1]", rows(3, "SELECT STATUS, TOTAL, NBR_PRINT FROM TICKETS"));
        assertEquals("", basket());
    }

    @Test
    void updateSendsOnlyTheChangedLinesToTheKitchen() throws Exception {
        open("Administrateur", "", NUGGETS);
        ui("Burgers", "Frites", "Cheeseburger", "Valider", "En attente");
        takeBack(0);
        // Item 1 is the Cheeseburger, the second line of the order.
        run(() -> ((HBoxCell) c.listView.getItems().get(1)).getButton().fire());
        ui("Burgers", "Nuggets", "  Valider");
        // Only the text from the MODIFICATION header on is checked, so the order's first print
        // cannot satisfy the assertion.
        String update = printed("MODIFICATION").substring(printed("MODIFICATION").indexOf("MODIFICATION"));
        // The update names the added Nuggets and the cancelled Cheeseburger but not the unchanged
        // Frites.
        assertTrue(update.contains("AJOUT") && update.contains("Nuggets") && update.contains("ANNULE")
                && update.contains("Cheeseburger") && !update.contains("Frites"), update);
        assertEquals("[Frites, Nuggets]", rows(1, "SELECT NAME FROM TICKETLINES ORDER BY LINE_NUMBER"));
    }

    /** Ticks the line of the split payment (its first change of a tick clears the choice). */
    static void tick(String name) throws Exception {
        // Setting false before true forces a change of the box even when it was already ticked, so
        // the clearing first change happens and the second tick counts.
        for (boolean tick : new boolean[] {false, true}) {
            run(() -> ((ListView<?>) popup().lookup("#listView")).getItems().stream().map(l -> (CheckBoxCell) l)
                    .filter(l -> l.getLine().getNameProduct().equals(name)).findFirst().get().getCheckBox()
                    .setSelected(tick));
        }
    }

    @Test
    void linesArePaidOnceAndTheTableIsFreedWhenAllArePaid() throws Exception {
        pendingAtTable4();
        takeBack(0);
        ui("Encaisser", "Paiement s\u00e9par\u00e9");
        tick("Frites");
        ui("CB", "Valider le montant", "Terminer", "X");
        // Only Frites is marked paid after the first partial payment.
        assertEquals("[Frites true, Coca-Cola 33cl false]", rows(2, "SELECT NAME, IS_PAID FROM TICKETLINES ORDER BY 1 DESC"));
        // With one line still unpaid the ticket stays pending and table 4 stays held.
        assertEquals("[4 false]", table("WHERE T.STATUS = 'pending'"));
        ui("  Plan");
        on(view(PLAN), "Table 4");
        ui("Encaisser", "Payer tout", "CB", "Valider le montant", "Terminer");
        // Two payments, 3.0 for Frites then 2.5 for Coca, in their order of saving, and still a
        // single order number.
        assertEquals("[CB 3.0, CB 2.5]", rows(2, "SELECT NAME, PAID FROM PAYMENTS ORDER BY ID"));
        assertEquals("[4 true]", table("WHERE T.STATUS = 'paid'"));
        assertEquals("[1]", rows(1, "SELECT NUMERO_ORDER FROM TICKETS"));
    }

    @Test
    void linesWhosePaymentCannotBeSavedAreReported() throws Exception {
        open("Administrateur", "");
        ui("Burgers", "Frites", "Boissons", "Coca", "Encaisser", "Paiement s\u00e9par\u00e9");
        tick("Frites");
        ui("CB", "Valider le montant", "Terminer");
        tick("Coca-Cola 33cl");
        // Dropping the table makes the payment of the last line fail in the database.
        db.exec("DROP TABLE PAYMENTS"); // the database fails as the last line is paid
        ui("CB", "Valider le montant", "Terminer");
        assertTrue(notices().contains("Le paiement n'a pas pu \u00eatre enregistr\u00e9."), notices());
    }

    @Test
    void deliveryOrderIsSavedUpdatedDuplicatedAndItsAddressChanged() throws Exception {
        // The customer Dupont gets the id 1 and the address id 1, the ids asserted below.
        open("Administrateur", "address.resto=Paris address.lat=48.87 address.lon=2.33",
                "INSERT INTO CUSTOMERS (NAME, PHONE) VALUES ('Dupont', '0601')",
                "INSERT INTO ADDRESSES (CUSTOMER_ID, ADDRESS, ZIPCODE, CITY, LAT, LON) VALUES (1, 'rue Haute', '75001', "
                + "'Paris', 48.86, 2.34)");
        ui("Livraison");
        on(view(LV), "#phone=0601", "Rechercher", "Valider");
        // Waits for the travel time to fill the button, or at most 5 s.
        for (int i = 0; i < 100 && fx(c.btn_trajet::getText).isEmpty(); i++) {
            Thread.sleep(50); // the duration comes from a thread
        }
        // CA €0,00 shows the customer has no earlier orders at this point.
        assertTrue(fx(() -> c.btn_address_client.getText() + c.btn_ca.getText() + c.btn_trajet.getText())
                .matches("(?s)0601\nDupont\nrue Haute\n75001 Paris.*CA : €0,00Trajet .*"));
        ui("Burgers", "Frites", "Valider", "#text_temps=30 min", "Valider");
        // The delivery order is stored pending with its customer, a delivery man, the 30 min time
        // and cash as default payment.
        assertEquals("[En Livraison 1 1 30 min Esp\u00e8ces]", rows(5, "SELECT TYPE_ORDER, CUSTOMER_ID, LIVREUR_ID, "
                + "TEMPS_LV, MODE_PAYMENT FROM TICKETS WHERE ADDRESS_ID = 1 AND STATUS = 'pending'"));
        assertTrue(printed("rue Haute").contains("Dupont"));
        takeBack(0);
        ui("Boissons", "Coca", "Valider");
        run(() -> ((ComboBox<String>) popup().lookup("#combo_payment")).setValue("CB"));
        ui("Modifier");
        // 5.5 is Frites 3.00 plus Coca 2.50; the payment changed to CB while the delivery man and
        // time were kept.
        assertEquals("[CB 5.5 1 30 min]", rows(4, "SELECT MODE_PAYMENT, TOTAL, LIVREUR_ID, TEMPS_LV FROM TICKETS"));
        ui("Livraison");
        on(view(LV), "#phone=0601", "Rechercher", "Valider");
        // Platform.runLater does not wait, so the test thread reaches confirm() while the
        // confirmation is showing.
        Platform.runLater(() -> c.btn_lastOrder.fire());
        confirm();
        // The last order comes back with both its lines into the basket.
        assertEquals("1|Frites|€3,00|X|1|Coca-Cola 33cl|€2,50|X|", basket());
        ui("Trajet");
        assertEquals("Map", fx(() -> ((Stage) AppLocal.listPopUp.get(0)).getTitle()));
        run(() -> AppLocal.listPopUp.get(0).close());
        ui("0601");
        on(view(LV), "#street=rue Basse", "Enregistrer");
        assertTrue(fx(c.btn_address_client::getText).contains("rue Basse"));
        ui("Annuler");
        // After cancelling, the till shows Encaisser again and no longer the customer's phone
        // button.
        assertTrue(fx(() -> find(caisse(), "Encaisser") != null && find(caisse(), "0601") == null));
        // The order is still taken back when the restaurant's coordinates are empty.
        open("Administrateur", "same address.resto=Paris address.lat= address.lon="); // coordinates left empty
        takeBack(0);
        assertEquals("1|Frites|\u20ac3,00|X|1|Coca-Cola 33cl|\u20ac2,50|X|", basket());
    }

    @Test
    void newDeliveryCustomerWithAListedAddressIsStoredThereAndShowsItsTravelTime() throws Exception {
        File places = new File(dir, "places.properties");
        // The key differs from the typed address in case and spacing, yet its coordinates end up
        // stored, so the lookup matches across both.
        Files.writeString(places.toPath(), "8 Rue  de la Paix 75002 PARIS=48.915,2.33\n");
        System.setProperty("standin.places.file", places.getPath());
        open("Administrateur", "address.resto=Paris address.lat=48.87 address.lon=2.33");
        ui("Livraison");
        on(view(LV), "#phone=0602", "#name=Martin", "#number=8", "#street=rue de la Paix", "#zipCode=75002",
                "#city=Paris", "Enregistrer");
        for (int i = 0; i < 100 && fx(c.btn_trajet::getText).isEmpty(); i++) {
            Thread.sleep(50); // the duration comes from a thread
        }
        // Cleared before asserting, though a failed assertion would not reach this line.
        System.clearProperty("standin.places.file");
        assertEquals("[48.915 2.33]", rows(2, "SELECT LAT, LON FROM ADDRESSES"));
        // 48.915 is 0.045 degrees of latitude north of 48.87, about 5 km; 5 km at 25 km/h takes
        // 0.2 h, that is 12 min.
        assertEquals("Trajet 12 min", fx(c.btn_trajet::getText)); // 5 km at 25 km/h
    }

    /** Answers OK to the confirmation on screen. */
    static void confirm() throws Exception {
        // An array so that the lambda run on the UI thread can hand the pane back.
        DialogPane[] dialog = new DialogPane[1];
        for (int i = 0; i < 100 && dialog[0] == null; i++) {
            Thread.sleep(50);
            // Keeps any window whose root holds a DialogPane, polling up to 5 s.
            run(() -> Window.getWindows().forEach(w -> dialog[0] = w.getScene().getRoot().lookup(".dialog-pane")
                    instanceof DialogPane ? (DialogPane) w.getScene().getRoot().lookup(".dialog-pane") : dialog[0]));
        }
        run(() -> ((javafx.scene.control.Button) dialog[0].lookupButton(ButtonType.OK)).fire());
    }

    @Test
    void callCentreOrdersAreCountedAndListedOnTheServerCaisse() throws Exception {
        // A client till saves a call-centre order pending; the server till opened next must report
        // it.
        open("Administrateur", "call.center type.caisse=Client");
        ui("Burgers", "Frites", "En attente");
        open("Administrateur", "same call.center type.caisse=Serveur");
        Window notice = null;
        // The notice opens on its own after start, so the test polls up to 5 s for the showing
        // stage with that title.
        for (int i = 0; i < 100 && notice == null; i++) {
            Thread.sleep(50);
            notice = fx(() -> Window.getWindows().stream().filter(w -> w instanceof Stage
                    && "Centre d'appel".equals(((Stage) w).getTitle()) && w.isShowing()).findFirst().orElse(null));
        }
        Parent root = notice.getScene().getRoot();
        assertEquals("1 commande(s) du centre d'appel en attente", fx(() -> find(root, "1 commande").getText()));
        on(root, "Voir les commandes");
        // The follow-up lists exactly the one order from the call centre.
        assertEquals(1, fx(() -> ((TableView<?>) view(SUIVI).lookup("#tableOrders")).getItems().size()));
    }

    @Test
    void paidOrdersAreSynchronisedToTheStatistics() throws Exception {
        File stats = new File(dir, "stats.txt");
        // The statistics server is built on port 0, then asked for its port, so the till posts to
        // it.
        int statsPort = new StatsStandIn(0, stats).getPort();
        open("Administrateur", "stats.url=http://127.0.0.1:" + statsPort + "/stats");
        ui("Burgers", "Frites", "Esp\u00e8ces");
        for (int i = 0; i < 100 && !(stats.exists() && Files.readString(stats.toPath()).contains("Frites")); i++) {
            Thread.sleep(50);
            // Each round asks for a new synchronisation until the paid Frites reaches the file.
            OKeenProject.getInstance().doSynchronize();
        }
        // The total is 3, the price of the one Frites paid in cash.
        assertTrue(Files.readString(stats.toPath()).contains("\"total\":3"));
    }

    @Test
    void theCustomerDisplayShowsTheTotalAtPayment() throws Exception {
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        StreamHandler handler = new StreamHandler(shown, new SimpleFormatter());
        Logger display = Logger.getLogger(DisplayStandIn.class.getName());
        display.addHandler(handler);
        open("Administrateur", "");
        ui("Burgers", "Frites", "Boissons", "Coca", "CB");
        // Removed before flushing so that later output cannot join the captured text; the flush
        // writes out what the handler holds.
        display.removeHandler(handler);
        handler.flush();
        // €5,50 is Frites 3.00 plus Coca 2.50, shown when the card payment starts.
        assertTrue(shown.toString().contains("Total : €5,50"), shown.toString());
    }
}
