/*
 * Drives views of the till against an in-memory Derby database: start builds the app and logs in,
 * show opens a view the way the till does and returns its JavaFX scene root, and fx runs work on
 * the JavaFX thread and waits for it. The test fills the delivery-customer form and saves it. It
 * then checks that the customer and address ids left in AppLocal match what the customer store
 * returns for the typed phone number.
 */
package com.telvozo.pos.sales;

import static com.telvozo.test.SwingFind.button;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.dao.DataLogicCustomers;
import com.telvozo.pos.customers.CustomerInfoExt;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.test.SwingFind;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javax.swing.JPanel;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The views that the caisse opens, on an in-memory database: what they leave in AppLocal and store. */
class CaisseViewsTest {

    static final String CAISSE = "com.telvozo.pos.config.JCaissePanel";
    static final String LV = "com.telvozo.pos.sales.JPanelLVClient";

    @TempDir
    File home;
    JRootApp root;
    DataLogicCustomers dlc;

    @BeforeAll
    static void fxStart() {
        // Creating a JFXPanel starts the JavaFX toolkit once for the class; with implicit exit
        // off, closing the last window does not stop the FX thread that later Platform.runLater
        // calls need.
        new JFXPanel();
        Platform.setImplicitExit(false);
    }

    void start(String db) throws Exception {
        AppConfig config = new AppConfig(new File(home, "none.properties"));
        // The name each test gives makes its own in-memory database, created on first connection.
        config.setProperty("db.URL", "jdbc:derby:memory:" + db + ";create=true");
        root = new JRootApp();
        root.initApp(config);
        // Logs in by clicking the user's button on the login screen, so the views below run as
        // that user.
        button(root, "Administrateur").doClick();
        dlc = (DataLogicCustomers) root.getBean("com.telvozo.dao.DataLogicCustomers");
    }

    /** Opens the view as the caisse does and gives the root of its scene once it is loaded. */
    Parent show(String view) throws Exception {
        // The till sets where to go back to and the current view before showing a task, and the
        // view reads these statics.
        AppLocal.view_back = CAISSE;
        AppLocal.view_current = view;
        root.getAppUserView().showTask(view);
        JPanel panel = (JPanel) root.getBean(view);
        // The scene belongs to the FX thread, so the first embedded JFXPanel and its root are read
        // there.
        return fx(() -> SwingFind.all(panel, JFXPanel.class).get(0).getScene().getRoot());
    }

    static <T> T fx(Callable<T> c) throws Exception {
        // Slot 0 takes the result and slot 1 any throwable, so a failure on the FX thread is
        // rethrown on the test thread as an AssertionError instead of being lost.
        Object[] result = new Object[2];
        CountDownLatch done = new CountDownLatch(1);
        Platform.runLater(() -> {
            try {
                result[0] = c.call();
            } catch (Throwable e) {
                result[1] = e;
            }
            done.countDown();
        });
        // Fails the test if the FX work has not finished within ten seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        if (result[1] != null) {
            throw new AssertionError(result[1]);
        }
        @SuppressWarnings("unchecked") T value = (T) result[0];
        return value;
    }

    static Button fxButton(Parent root, String text) {
        // Buttons are matched by exact text and the first match wins; no match fails with the text
        // named.
        for (Node n : root.lookupAll(".button")) {
            if (text.equals(((Button) n).getText())) {
                return (Button) n;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    void deliveryCustomerCreated() throws Exception {
        start("lvclient");
        Parent lv = show(LV);
        fx(() -> {
            ((TextField) lv.lookup("#phone")).setText("0611111111");
            ((TextField) lv.lookup("#name")).setText("Martin");
            ((TextField) lv.lookup("#street")).setText("rue de la Paix");
            fxButton(lv, "Enregistrer").fire();
            return null;
        });
        // The saved customer is found by the phone typed into the form; its id and its first
        // address id must be what the form left in AppLocal for the till.
        CustomerInfoExt martin = dlc.getCustomersByPhone("0611111111").get(0);
        assertEquals(martin.getId(), AppLocal.Client_ID);
        assertEquals(martin.getAddresses().get(0).getId(), AppLocal.Address_ID);
    }
}
