/*
 * Builds the caisse screen once in init and, at each activate, tells its Controller about at most
 * one change that other views left in AppLocal. init records the ticket, delivery ticket, customer
 * and address that were already there, so only later changes trigger a load. All FXML loading and
 * Controller calls go through runFx, which runs them on the JavaFX thread and makes the Swing
 * caller wait for them. deactivate forgets the last delivery customer, so the next activate can
 * load it again.
 */
package com.telvozo.pos.config;

import com.telvozo.basic.BasicException;
import com.telvozo.controllers.Controller;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.BeanFactoryApp;
import com.telvozo.pos.forms.BeanFactoryException;
import com.telvozo.pos.forms.JPanelView;
import com.telvozo.pos.ticket.TicketInfo;
import java.awt.BorderLayout;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The caisse: /fxml/caisse.fxml with its Controller in a JFXPanel. Each time it is shown, it hands the
 * Controller what the other views left in AppLocal: a table chosen on the plan, a pending order or a
 * delivery order taken back, a delivery customer chosen.
 */
public class JCaissePanel extends JPanel implements JPanelView, BeanFactoryApp {

    public static final String NAME = "com.telvozo.pos.config.JCaissePanel";

    private Controller controller;
    private TicketInfo ticketLoaded;
    private TicketInfo ticketLVLoaded;
    /**
     * -1 is AppLocal's "no customer" value, so before any delivery choice the delivery branch of
     * activate finds nothing new.
     */
    private int customerLoaded = -1;
    private int addressLoaded = -1;

    public JCaissePanel() {
        setLayout(new BorderLayout());
    }

    @Override
    public void init(AppView app) throws BeanFactoryException {
        // what the views left before this screen was made is not for it
        ticketLoaded = AppLocal.ticket;
        ticketLVLoaded = AppLocal.ticketLV;
        customerLoaded = AppLocal.Client_ID;
        addressLoaded = AppLocal.Address_ID;
        JFXPanel fxPanel = new JFXPanel();
        // Keeps the JavaFX runtime alive after its last window closes, so the panel can be shown
        // again later.
        Platform.setImplicitExit(false);
        add(fxPanel, BorderLayout.CENTER);
        runFx(() -> {
            FXMLLoader loader = new FXMLLoader();
            Parent root = loader.load(getClass().getResourceAsStream("/fxml/caisse.fxml"));
            // Set only inside runFx, so getController returns null until init has finished.
            controller = loader.getController();
            Scene scene = new Scene(root);
            scene.getStylesheets().add("/styles/styles.css");
            fxPanel.setScene(scene);
            controller.initialize(app, scene);
        });
    }

    /** The Controller of the screen. */
    public Controller getController() {
        return controller;
    }

    @Override
    public Object getBean() {
        return this;
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public void activate() throws BasicException {
        AppLocal.view_current = NAME;
        runFx(() -> {
            if (AppLocal.chooseTable && AppLocal.table != null) {
                // Tickets are compared by reference: if the ticket taken back is still the object
                // seen before, the chosen table is for that order, so the update path runs and the
                // request is cleared.
                if (ticketLoaded != null && ticketLoaded == AppLocal.ticket) {
                    AppLocal.chooseTable = false;
                    controller.loadTableMAJ();
                } else {
                    controller.loadTable();
                }
            } else if (AppLocal.ticket != null && AppLocal.ticket != ticketLoaded) {
                ticketLoaded = AppLocal.ticket;
                controller.loadTicketMAJ();
            } else if (AppLocal.ticketLV != null && AppLocal.ticketLV != ticketLVLoaded) {
                ticketLVLoaded = AppLocal.ticketLV;
                controller.loadTicketMAJLV();
            } else if (AppLocal.demandeLivraison
                    && (AppLocal.Client_ID != customerLoaded || AppLocal.Address_ID != addressLoaded)) {
                customerLoaded = AppLocal.Client_ID;
                addressLoaded = AppLocal.Address_ID;
                controller.loadLV();
            }
        });
    }

    @Override
    public boolean deactivate() {
        customerLoaded = addressLoaded = -1; // a customer chosen (again) in the delivery view is new to it
        return true;
    }

    @Override
    public String getTitle() {
        return "Caisse";
    }

    private interface FxWork {
        void run() throws Exception;
    }

    /** Runs the work on the JavaFX thread and waits for it. */
    private static void runFx(FxWork work) throws BeanFactoryException {
        // Waiting on the latch from the JavaFX thread would block the thread that must count it
        // down, so the work runs directly here.
        if (Platform.isFxApplicationThread()) {
            try {
                work.run();
            } catch (Exception e) {
                throw new BeanFactoryException(e);
            }
            return;
        }
        // The lambda cannot throw a checked exception to this thread, so it leaves the exception
        // in this array.
        Exception[] failure = new Exception[1];
        CountDownLatch done = new CountDownLatch(1);
        Platform.runLater(() -> {
            try {
                work.run();
            } catch (Exception e) {
                failure[0] = e;
            } finally {
                done.countDown();
            }
        });
        try {
            // After 60 seconds the caller gives up, but the queued work may still run later.
            if (!done.await(60, TimeUnit.SECONDS)) {
                throw new BeanFactoryException("The caisse screen did not answer");
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that await cleared, so callers can still see it.
            Thread.currentThread().interrupt();
            throw new BeanFactoryException(e);
        }
        if (failure[0] != null) {
            throw new BeanFactoryException(failure[0]);
        }
    }
}
