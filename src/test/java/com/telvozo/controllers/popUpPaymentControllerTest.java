/*
 * Drives the JavaFX payment pop-up against an in-memory Derby database and a local CashDro HTTP
 * server, and checks what it shows, what it returns and what it writes. One JRootApp, logged in as
 * Administrateur, and its DataLogicSales are shared by every test, so tickets, payments and
 * voucher rows pile up in one database and checks filter on the ticket id. Every step that touches
 * the controller goes through fx, which runs it on the JavaFX thread and hands back its result or
 * failure. until polls for state that background CashDro work sets. A ticket is saved by ticket
 * before open shows its pop-up, and closePopUps closes every stage after each test.
 */
package com.telvozo.controllers;

import static com.telvozo.test.SwingFind.notices;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.telvozo.components.CheckBoxCell;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.test.SwingFind;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.CashDroStandIn;

/** The payment pop-up opened as the caisse opens it (Controller.encaissement1…4), on tickets in the database. */
class popUpPaymentControllerTest {

    /**
     * Set once in start and shared by all tests, so rows written by one test stay visible to the
     * later ones.
     */
    static JRootApp root;
    static DataLogicSales dl;
    /**
     * HTTP server from CashDroStandIn that answers the pop-up's CashDro requests; its port is
     * handed to the app as cashdro.host.
     */
    static HttpServer cashDro;

    @BeforeAll
    static void start() throws Exception {
        // Creating a JFXPanel starts the JavaFX toolkit, which Platform.runLater in fx needs.
        new JFXPanel();
        // Without this the JavaFX runtime exits once closePopUps closes the last stage, and later
        // runLater calls would never run.
        Platform.setImplicitExit(false);
        // Port 0 lets the system pick a free port, which is read back from the server's address
        // below.
        cashDro = CashDroStandIn.start(0);
        // No load call is made, so the app runs on the two properties set here, with an in-memory
        // Derby database created on first connection.
        AppConfig config = new AppConfig(new File("target/none.properties"));
        config.setProperty("db.URL", "jdbc:derby:memory:payment;create=true");
        config.setProperty("cashdro.host", "127.0.0.1:" + cashDro.getAddress().getPort());
        root = new JRootApp();
        root.initApp(config);
        // Logs in before any pop-up is created.
        SwingFind.button(root, "Administrateur").doClick();
        dl = (DataLogicSales) root.getBean("com.telvozo.dao.DataLogicSales");
    }

    @AfterEach
    void closePopUps() throws Exception {
        fx(() -> {
            // The window list is copied first because closing a stage removes it from
            // Window.getWindows(), which would otherwise change while being streamed.
            new ArrayList<>(Window.getWindows()).stream().filter(w -> w instanceof Stage).forEach(w -> ((Stage) w).close());
            return null;
        });
    }

    /**
     * Builds a ticket with one quantity-1 line per price and saves it as a waiting ticket, so it
     * has an id for the database checks; ticket(17, 12.5, 8) totals 37.50.
     */
    static TicketInfo ticket(double... prices) throws Exception {
        TicketInfo t = new TicketInfo();
        for (double price : prices) {
            t.addLine(new TicketLineInfo("Plat " + price, 1, price, null, 0.1, false, null, null, null));
        }
        dl.saveTicketAttente(t, "0", true);
        return t;
    }

    /**
     * Loads the pop-up from its FXML, gives it a 900x500 scene with the app stylesheet and shows
     * it; separe true lists the lines as check boxes for a split payment, and only the voucher
     * test passes tr true. It creates a Stage, so it must run on the JavaFX thread, inside fx.
     */
    static popUpPaymentController open(TicketInfo t, boolean separe, boolean tr) throws Exception {
        FXMLLoader loader = new FXMLLoader();
        Parent rootNode = loader.load(popUpPaymentController.class.getResourceAsStream("/fxml/popUp_payment.fxml"));
        popUpPaymentController p = loader.getController();
        Scene scene = new Scene(rootNode, 900, 500);
        scene.getStylesheets().add("/styles/styles.css");
        Stage stage = new Stage();
        stage.setScene(scene);
        p.init(root, separe, t.getTotal(), stage, dl, scene, tr, t, true);
        stage.show();
        return p;
    }

    /**
     * Runs c on the JavaFX thread and blocks up to 20 seconds for its value; an exception or
     * failed assertion inside c completes the future exceptionally, so get rethrows it and the
     * test fails. Called from the JavaFX thread itself, it would wait on a task queued behind the
     * caller until the timeout.
     */
    static <T> T fx(Callable<T> c) throws Exception {
        CompletableFuture<T> f = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                f.complete(c.call());
            } catch (Throwable e) {
                f.completeExceptionally(e);
            }
        });
        return f.get(20, TimeUnit.SECONDS);
    }

    /**
     * Polls c on the JavaFX thread every 200 ms, at most 100 times (about 20 seconds); the final
     * assertTrue evaluates c once more, so a condition still false fails the test.
     */
    static void until(Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 100 && !fx(c); i++) {
            Thread.sleep(200);
        }
        assertTrue(fx(c));
    }

    /**
     * Renders payments as name, paid amount and a semicolon each, e.g. CB €20,00;Espece €17,50;,
     * so one assertion checks order, names and amounts.
     */
    static String names(Object payments) {
        StringBuilder s = new StringBuilder();
        for (Object p : (List<?>) payments) {
            s.append(((PaymentInfo) p).getName()).append(' ').append(((PaymentInfo) p).printPaid()).append(';');
        }
        return s.toString();
    }

    @Test
    void wholeOrderByCardAndCashGivesTheChange() throws Exception {
        // 17 + 12.5 + 8 = 37.50, prefilled as the amount.
        TicketInfo t = ticket(17, 12.5, 8);
        Object[] r = fx(() -> {
            popUpPaymentController p = open(t, false, false);
            p.selectCB();
            assertEquals("37,5", p.label_price.getText());
            // Four selectBack presses clear the four characters of 37,5 so that 2 then 0 key in
            // 20; addTotal books €20 by card, leaving 37.50 − 20 = 17.50.
            p.selectBack(); p.selectBack(); p.selectBack(); p.selectBack();
            p.select2(); p.select0(); p.addTotal();
            assertEquals("Reste à payer : €17,50", p.label_reste.getText());
            // A €20 note against 17.50 left shows 2.50 to give back on the validate button.
            p.selectCash(); p.add20();
            assertEquals("A rendre : €2,50", p.btn_Valider.getText());
            p.Valider();
            return p.getResult();
        });
        assertEquals(List.of(true, true), List.of(r[1], r[2]));
        // The cash payment is recorded at the 17.50 it settles, not the 20 tendered, with the 2.50
        // kept as its change.
        assertEquals("CB €20,00;Espece €17,50;", names(r[0]));
        assertEquals(2.5, ((List<PaymentInfo>) r[0]).get(1).getChange());
    }

    @Test
    void splitPaymentMarksTheTickedLinesPaidOnlyOnce() throws Exception {
        TicketInfo t = ticket(17, 12.5, 8);
        // Opened in its own fx call so the next task can use p; split mode shows one check box per
        // line.
        popUpPaymentController p = fx(() -> open(t, true, false));
        Object[] r = fx(() -> {
            ((CheckBoxCell) p.listView.getItems().get(0)).getCheckBox().setSelected(false);
            for (int i = 0; i < 2; i++) {
                ((CheckBoxCell) p.listView.getItems().get(i)).getCheckBox().setSelected(true);
            }
            assertEquals("TOTAL €29,50", p.label_Total.getText());
            // Paying the 29.50 by card and validating leaves the €8 line as the new total and
            // disables the paid line's box so it can't be chosen again.
            p.selectCB(); p.addTotal(); p.Valider();
            assertEquals("TOTAL €8,00", p.label_Total.getText());
            assertTrue(((CheckBoxCell) p.listView.getItems().get(0)).getCheckBox().isDisabled());
            // €10 cash against the €8 left is then validated; the checks below show the database
            // keeps only the card payment and the €8 line comes back in the fourth result value.
            p.selectCash(); p.add10(); p.Valider();
            return p.getResult();
        });
        // Only the two card-paid lines are paid in the database, and this ticket's payments sum to
        // the card's 29.50.
        assertEquals(List.of("true", "true", "false"), root.getSession().list(
                "SELECT IS_PAID FROM TICKETLINES WHERE TICKET_ID = ? ORDER BY LINE_NUMBER", dr -> dr.getString(1), t.getId())
                .stream().map(String::valueOf).toList());
        assertEquals(29.5, root.getSession().find("SELECT SUM(PAID) FROM PAYMENTS WHERE TICKET_ID = ?", dr -> dr.getDouble(1), t.getId()));
        assertEquals(List.of(true, false), List.of(r[1], r[2]));
        assertEquals(List.of(8.0), ((List<TicketLineInfo>) r[3]).stream().map(TicketLineInfo::getPriceAfterDiscount).toList());
    }

    @Test
    void splitPaymentAfterASeparatorTellsAFailedSaveThenPaysTheTickedLine() throws Exception {
        // Built by hand: Burger, an empty line flagged as the next-course separator, then Frites,
        // so list index 1 is Frites, not the separator.
        TicketInfo t = new TicketInfo();
        t.addLine(new TicketLineInfo("Burger", 1, 17, null, 0.1, false, null, null, null));
        t.addLine(new TicketLineInfo());
        t.getLine(1).setNext(true); // the separator of the next course, not shown in the list
        t.addLine(new TicketLineInfo("Frites", 1, 3, null, 0.1, false, null, null, null));
        dl.saveTicketAttente(t, "0", true);
        popUpPaymentController p = fx(() -> open(t, true, false));
        fx(() -> {
            for (boolean tick : new boolean[] {false, true}) { // the first change of a tick clears the choice
                ((CheckBoxCell) p.listView.getItems().get(1)).getCheckBox().setSelected(tick);
            }
            // Card for the ticked Frites line; addTotal books its 3.00.
            p.selectCB(); p.addTotal();
            return null;
        });
        // A CHECK constraint that rejects any PAYMENTS row for this ticket makes the next save
        // fail inside the database; it is dropped right after so the retry and later tests can
        // write payments.
        root.getSession().exec("ALTER TABLE PAYMENTS ADD CONSTRAINT NO_PAYMENT CHECK (TICKET_ID <> '" + t.getId() + "')");
        fx(() -> { p.Valider(); return null; });
        root.getSession().exec("ALTER TABLE PAYMENTS DROP CONSTRAINT NO_PAYMENT");
        // The failed save must be reported to the user; the shown messages are passed along so a
        // failing assertion prints them.
        assertTrue(notices().contains("L'enregistrement du paiement a échoué."), notices());
        // The retry, with Frites still ticked, saves: Burger is left at 17.00, only Frites is paid
        // and the separator row stays unpaid with no name.
        fx(() -> { p.Valider(); return null; });
        assertEquals("TOTAL €17,00", fx(p.label_Total::getText));
        assertEquals(List.of("Burger false", "null false", "Frites true"), root.getSession().list(
                "SELECT NAME, IS_PAID FROM TICKETLINES WHERE TICKET_ID = ? ORDER BY LINE_NUMBER",
                dr -> dr.getString(1) + " " + dr.getString(2), t.getId()));
        // 3.00 in total shows the failed attempt wrote no payment and the retry wrote one.
        assertEquals(3.0, root.getSession().find("SELECT SUM(PAID) FROM PAYMENTS WHERE TICKET_ID = ?", dr -> dr.getDouble(1), t.getId()));
    }

    @Test
    void kitchenTicketTellsTheLineItCouldNotSend() throws Exception {
        TicketInfo t = new TicketInfo();
        // Product 2 is the Frites the notice must name; this ticket is never saved.
        t.addLine(new TicketLineInfo(dl.getProductInfoById(2), 1, 3, null, null, null, false, 0.1, null, null, 0, null, false, null));
        popUpPaymentController p = fx(() -> open(t, false, false));
        // Renaming a column the printer query reads makes loading the printer fail; finally
        // restores it so the shared database stays usable even if printKitchen throws.
        root.getSession().exec("RENAME COLUMN PRINTERS.BAUD_RATE TO BAUD"); // the printer can't be read
        try {
            fx(() -> { p.printKitchen(); return null; });
        } finally {
            root.getSession().exec("RENAME COLUMN PRINTERS.BAUD TO BAUD_RATE");
        }
        assertTrue(notices().contains("Frites n'a pas été envoyé en cuisine."), notices());
    }

    /**
     * Puts a code in the voucher field and fires an Enter key release on it, which makes the
     * pop-up read the code.
     */
    static void scan(popUpPaymentController p, String code) {
        p.textTR.setText(code);
        p.textTR.fireEvent(new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.ENTER, false, false, false, false));
    }

    @Test
    void mealVoucherIsTakenOnceAndNotWhenExpired() throws Exception {
        // Last two digits of the current year, formatted into both codes so the first carries this
        // year and the second the year before.
        int yy = java.time.Year.now().getValue() % 100;
        String code = String.format("00000012301%05d%02d000000", 1000, yy);
        String expired = String.format("00000012401%05d%02d000000", 1000, yy - 1);
        popUpPaymentController p = fx(() -> open(ticket(17, 12.5, 8), false, true));
        fx(() -> {
            // The same code twice and then the older code: only the first scan may become a
            // payment.
            scan(p, code);
            scan(p, code);
            scan(p, expired);
            return null;
        });
        // One €10 voucher leaves 37.50 − 10 = 27.50, and one voucher row is stored; no other test
        // scans vouchers, so the table count is this test's alone.
        assertEquals("Ticket Resto €10,00;", names(fx(p::getSelectedPayments)));
        assertEquals("Reste à payer : €27,50", fx(p.label_reste::getText));
        assertEquals(1, root.getSession().list("SELECT NUMBER FROM TICKETS_RESTO", dr -> dr.getString(1)).size());
    }

    @Test
    void creditNoteAndCheque() throws Exception {
        TicketInfo t = ticket(17, 12.5, 8);
        Object[] r = fx(() -> {
            popUpPaymentController p = open(t, false, false);
            // selectFree books an Avoir of 10, keyed as 1 then 0; the cheque then takes the 27.50
            // left.
            p.selectFree(); p.select1(); p.select0(); p.addTotal();
            p.selectCheque(); p.addTotal();
            // With nothing left and no change due, the validate button reads Terminer.
            assertEquals("Terminer", p.btn_Valider.getText());
            p.Valider();
            return p.getResult();
        });
        assertEquals("Avoir €10,00;cheque €27,50;", names(r[0]));
        assertEquals(true, r[2]);
    }

    @Test
    void cashDroCashInCancelAndFinishEarly() throws Exception {
        // selectCashDro starts a cash-in and returns, so until waits for the payment the
        // background work adds; here it is the whole 12.50.
        popUpPaymentController p = fx(() -> open(ticket(12.5), false, false));
        fx(() -> { p.selectCashDro(); return null; });
        until(() -> !p.getSelectedPayments().isEmpty());
        assertEquals("Cashdro €12,50;", names(fx(p::getSelectedPayments)));
        assertEquals("€12,50", fx(p.totalIn_label::getText));

        // The second pop-up waits until the machine reports €5 in, then cancels; doSaleOnCashDro
        // starts a new cash-in and finishCashDroSale closes it at the €5 taken, leaving 12.50 − 5
        // = 7.50.
        popUpPaymentController q = fx(() -> open(ticket(12.5), false, false));
        fx(() -> { q.selectCashDro(); return null; });
        until(() -> "€5,00".equals(q.totalIn_label.getText()));
        fx(() -> { q.cancelCashDroSale(); return null; });
        assertEquals("L'operation est annulée ", fx(q.loadingCashDro::getText));
        fx(() -> { q.doSaleOnCashDro(); return null; });
        until(() -> "€5,00".equals(q.totalIn_label.getText()));
        fx(() -> { q.finishCashDroSale(); return null; });
        assertEquals("Cashdro €5,00;", names(fx(q::getSelectedPayments)));
        assertEquals("Reste à payer : €7,50", fx(q.label_reste::getText));
    }

    @Test
    void cashInWhileTheMachineIsBusyWaitsThenGoesOn() throws Exception {
        popUpPaymentController p = fx(() -> open(ticket(12.5), false, false));
        popUpPaymentController q = fx(() -> open(ticket(8), false, false));
        // Both cash-ins start in one JavaFX task, so q asks while p holds the machine; q reports
        // it busy, then goes on and takes its own 8.00.
        fx(() -> { p.selectCashDro(); q.selectCashDro(); return null; });
        assertEquals("CashDro est occupé .", fx(q.loadingCashDro::getText));
        until(() -> !q.getSelectedPayments().isEmpty());
        assertEquals("Cashdro €12,50;", names(fx(p::getSelectedPayments)));
        assertEquals("Cashdro €8,00;", names(fx(q::getSelectedPayments)));
    }
}
