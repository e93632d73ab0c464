/*
 * Opens the caisse's table-choice pop-up against a Derby in-memory database. start logs in an
 * Administrateur and opens a cash session, and saveTicket stamps that session's token on a pending
 * Sur Place ticket, so its table shows as taken. open loads the FXML into the instance stage
 * field, which find and click then search. Every piece of scene work goes through fx on the JavaFX
 * thread.
 */
package com.telvozo.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppUser;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.ticket.TableInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The caisse's table pop-up, loaded from its FXML and opened as the caisse opens it. */
class OrderPopUpsTest {

    /**
     * Static, so one temporary folder serves the whole class.
     */
    @TempDir
    static File dir;
    static JRootApp app;
    static DataLogicSales dl;
    Stage stage;

    interface Init<T> {
        void init(T controller, Stage stage) throws Exception;
    }

    interface FxTask {
        void run() throws Exception;
    }

    @BeforeAll
    static void start() throws Exception {
        AppConfig config = new AppConfig(new File(dir, "none.properties"));
        config.setProperty("db.URL", "jdbc:derby:memory:orderpopups;create=true");
        app = new JRootApp();
        // The boolean result is not checked here.
        app.initApp(config);
        dl = (DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales");
        // The user and the cash token are global static state that saveTicket and the pop-up read.
        AppLocal.user = new AppUser("0", "Administrateur", "0");
        AppLocal.token = dl.openCaisse(AppLocal.user.getUserInfo());
    }

    /**
     * Runs the task on the JavaFX thread and waits up to 20 s; a checked exception is carried back
     * in the array and rethrown on the test thread. An Error such as a failed assertion skips
     * countDown, so the wait runs out and the assertTrue fails instead.
     */
    static void fx(FxTask task) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Exception[] error = new Exception[1];
        Platform.runLater(() -> {
            try {
                task.run();
            } catch (Exception e) {
                error[0] = e;
            }
            done.countDown();
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        if (error[0] != null) {
            throw error[0];
        }
    }

    /** Loads the FXML, inits its controller with the stage as the caisse does, and shows it. */
    @SuppressWarnings("unchecked")
    <T> T open(String fxml, Init<T> init) throws Exception {
        // A one-element holder that the lambda fills for the caller.
        Object[] c = new Object[1];
        fx(() -> {
            FXMLLoader loader = new FXMLLoader();
            Parent root = loader.load(getClass().getResourceAsStream("/fxml/" + fxml));
            c[0] = loader.getController();
            // The stage field is set before init so that the controller receives the stage that
            // will be shown.
            stage = new Stage();
            stage.setScene(new Scene(root, 700, 500));
            init.init((T) c[0], stage);
            stage.show();
        });
        return (T) c[0];
    }

    @SuppressWarnings("unchecked")
    <T> T find(String id) {
        // Looks the node up by fx:id in the current stage; returns null if the id is absent.
        return (T) stage.getScene().lookup("#" + id);
    }

    void click(String text) throws Exception {
        // Needs an exact text match; if no button has that text, the AssertionError carries the
        // text that was sought.
        fx(() -> stage.getScene().getRoot().lookupAll(".button").stream().map(n -> (Button) n)
                .filter(b -> text.equals(b.getText())).findFirst().orElseThrow(() -> new AssertionError(text)).fire());
    }

    static void saveTicket(TableInfo table) throws Exception {
        TicketInfo t = new TicketInfo();
        t.setType("Sur Place");
        t.setTable(table);
        t.setActiveCash(AppLocal.token);
        // Worked example: 2 × 8,50 = 17,00, which the amounts below split as 15,45 without tax and
        // 1,55 of tax.
        TicketLineInfo line = new TicketLineInfo(dl.getProductInfoById(1), 2, 8.5, dl.getTaxById(2), new ArrayList<>(),
                new ArrayList<>(), false, 0.1, new ArrayList<>(), null, 0, null, false, null);
        line.setHtAmount(15.45);
        line.setTaxAmount(1.55);
        t.addLine(line);
        // Stored as a pending ticket, so its table counts as occupied.
        dl.saveTicketAttente(t, "0", true);
    }

    @Test
    void tableTakenShownTakenAndAFreeOneChosen() throws Exception {
        // The second table in the list becomes taken and shows as "Table 2\noccupée", disabled.
        saveTicket(dl.getTables().get(1));
        TableController c = open("popUp_Table.fxml", (t, st) -> t.init(st, app));
        fx(() -> assertTrue(stage.getScene().getRoot().lookupAll(".button").stream()
                .anyMatch(b -> "Table 2\noccupée".equals(((Button) b).getText()) && b.isDisabled())));
        fx(() -> ((TextField) find("text_persons")).setText("3"));
        click("Table 1");
        // Choosing a table closes the pop-up.
        assertFalse(stage.isShowing());
        // The result holds the table name, the 3 persons typed and a true flag.
        assertEquals("Table 1/3/true", c.getResult()[0] + "/" + c.getResult()[1] + "/" + c.getResult()[2]);
    }
}
