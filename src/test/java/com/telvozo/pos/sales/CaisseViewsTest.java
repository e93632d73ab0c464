package com.telvozo.pos.sales;

import static com.telvozo.test.SwingFind.button;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.components.PopUpNotification;
import com.telvozo.dao.DataLogicCustomers;
import com.telvozo.dao.DataLogicOrder;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.customers.CustomerInfoExt;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.ticket.AddressInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketInfoViewLivre;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.test.SwingFind;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javax.swing.JPanel;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The views that the caisse opens, on an in-memory database: what they leave in AppLocal and store. */
class CaisseViewsTest {

    static final String CAISSE = "com.telvozo.pos.config.JCaissePanel";
    static final String PLAN = "com.telvozo.pos.sales.JPanelPlanTable";
    static final String SUIVI = "com.telvozo.pos.sales.JPanelOrderSuivi";
    static final String LV = "com.telvozo.pos.sales.JPanelLVClient";

    @TempDir
    File home;
    JRootApp root;
    DataLogicSales dl;
    DataLogicCustomers dlc;

    @BeforeAll
    static void fxStart() {
        new JFXPanel();
        Platform.setImplicitExit(false);
    }

    void start(String db) throws Exception {
        AppConfig config = new AppConfig(new File(home, "none.properties"));
        config.setProperty("db.URL", "jdbc:derby:memory:" + db + ";create=true");
        root = new JRootApp();
        root.initApp(config);
        button(root, "Administrateur").doClick();
        dl = (DataLogicSales) root.getBean("com.telvozo.dao.DataLogicSales");
        dlc = (DataLogicCustomers) root.getBean("com.telvozo.dao.DataLogicCustomers");
    }

    TicketInfo pending(int table, String type, CustomerInfoExt customer, int address, boolean serveur) throws Exception {
        TicketInfo t = new TicketInfo();
        t.setType(type);
        t.setTable(table == 0 ? null : dl.getTables().get(table - 1));
        t.setCustomer(customer);
        t.setAddress(address);
        t.setUser(AppLocal.user.getUserInfo());
        t.addLine(new TicketLineInfo("Frites", 2, 3.0, null, 0.1, true, null, null, null));
        dl.saveTicketAttente(t, "0", serveur);
        return t;
    }

    /** Opens the view as the caisse does and gives the root of its scene once it is loaded. */
    Parent show(String view) throws Exception {
        AppLocal.view_back = CAISSE;
        AppLocal.view_current = view;
        root.getAppUserView().showTask(view);
        JPanel panel = (JPanel) root.getBean(view);
        return fx(() -> SwingFind.all(panel, JFXPanel.class).get(0).getScene().getRoot());
    }

    static <T> T fx(Callable<T> c) throws Exception {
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
        assertTrue(done.await(10, TimeUnit.SECONDS));
        if (result[1] != null) {
            throw new AssertionError(result[1]);
        }
        @SuppressWarnings("unchecked") T value = (T) result[0];
        return value;
    }

    static Button fxButton(Parent root, String text) {
        for (Node n : root.lookupAll(".button")) {
            if (text.equals(((Button) n).getText())) {
                return (Button) n;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    void tablePlanGivesAFreeTableOrThePendingOrderOfATakenOne() throws Exception {
        start("plan");
        pending(2, "Sur Place", null, -1, true);
        TicketInfo five = pending(5, "Sur Place", null, -1, true);

        AppLocal.chooseTable = true;
        Parent plan = show(PLAN);
        assertTrue(fx(() -> fxButton(plan, "Table 2\nOccup\u00e9e").isDisabled()));
        fx(() -> {
            fxButton(plan, "Table 3\nLibre").fire();
            return null;
        });
        assertEquals(3, AppLocal.table.getNumber());
        assertEquals(CAISSE, AppLocal.view_current);

        AppLocal.chooseTable = false;
        Parent plan2 = show(PLAN);
        fx(() -> {
            fxButton(plan2, "Table 5\nOccup\u00e9e").fire();
            return null;
        });
        assertEquals(five.getId(), AppLocal.ticket.getId());
        assertEquals(5, AppLocal.ticket.getTable().getNumber());
        assertEquals("Frites", AppLocal.ticket.getLine(0).getNameProduct());
        assertEquals(null, AppLocal.table);
    }

    @Test
    void orderFollowUpHandsBackTheDeliveryOrderAsTicketLV() throws Exception {
        start("suivi");
        int customer = dlc.AddCustomerReturnId(new CustomerInfoExt("Dupont", "0600000001", "", ""));
        int address = dlc.AddAddressCustomer(new AddressInfo("rue Haute", "", "3", "", "", "", "", "75001", "", "",
                customer, null, null, "Paris"));
        pending(2, "Sur Place", null, -1, true);
        TicketInfo lv = pending(0, "En Livraison", dlc.getCustomersID(customer), address, true);

        Parent suivi = show(SUIVI);
        @SuppressWarnings("unchecked")
        TableView<TicketInfoViewLivre> orders = (TableView<TicketInfoViewLivre>) suivi.lookup("#tableOrders");
        TicketInfoViewLivre row = fx(() -> orders.getItems().get(1));
        assertEquals(2, fx(() -> orders.getItems().size()));
        assertEquals("Dupont Paris \u20ac6,00 Administrateur",
                row.getCustomerOrder() + " " + row.getCityOrder() + " " + row.getTotalOrder() + " " + row.getServeurOrder());
        fx(() -> {
            orders.getSelectionModel().select(row);
            fxButton(suivi, "Reprendre").fire();
            return null;
        });
        assertEquals(lv.getId(), AppLocal.ticketLV.getId());
        assertEquals(address, AppLocal.ticketLV.getAddress());
        assertEquals(1, AppLocal.ticketLV.getLinesCount());
        assertEquals(CAISSE, AppLocal.view_current);
    }

    @Test
    void deliveryCustomerFoundCreatedAndItsAddressChanged() throws Exception {
        start("lvclient");
        int known = dlc.AddCustomerReturnId(new CustomerInfoExt("Dupont", "0600000001", "", ""));
        int knownAddress = dlc.AddAddressCustomer(new AddressInfo("rue Haute", "", "3", "", "", "", "", "75001", "",
                "", known, null, null, "Paris"));
        TicketInfo basket = new TicketInfo();
        AppLocal.ticketLivraison = basket;

        Parent lv = show(LV);
        fx(() -> {
            ((TextField) lv.lookup("#phone")).setText("0600000001");
            fxButton(lv, "Rechercher").fire();
            fxButton(lv, "Valider").fire();
            return null;
        });
        assertEquals(known, AppLocal.Client_ID);
        assertEquals(knownAddress, AppLocal.Address_ID);
        assertTrue(AppLocal.demandeLivraison);
        assertSame(basket, AppLocal.ticketLivraison);

        Parent lv2 = show(LV);
        fx(() -> {
            ((TextField) lv2.lookup("#phone")).setText("0611111111");
            ((TextField) lv2.lookup("#name")).setText("Martin");
            ((TextField) lv2.lookup("#street")).setText("rue de la Paix");
            fxButton(lv2, "Enregistrer").fire();
            return null;
        });
        CustomerInfoExt martin = dlc.getCustomersByPhone("0611111111").get(0);
        assertEquals(martin.getId(), AppLocal.Client_ID);
        assertEquals(martin.getAddresses().get(0).getId(), AppLocal.Address_ID);

        AppLocal.changeAddress = true;
        AppLocal.oldAddress = dlc.getAddressID(AppLocal.Address_ID);
        AppLocal.customer_to_change = martin;
        Parent lv3 = show(LV);
        fx(() -> {
            TextField street = (TextField) lv3.lookup("#street");
            assertEquals("rue de la Paix", street.getText());
            street.setText("avenue Foch");
            fxButton(lv3, "Enregistrer").fire();
            return null;
        });
        assertEquals("avenue Foch", dlc.getAddressID(AppLocal.Address_ID).getAddress());
        assertEquals(martin.getId(), AppLocal.Client_ID);
        assertFalse(AppLocal.changeAddress);
    }

    @Test
    void callCentreNoticeCountsTheClientCaisseOrdersAndOpensTheFollowUp() throws Exception {
        start("callcenter");
        pending(0, "A Emporter", null, -1, false);
        pending(0, "A Emporter", null, -1, false);
        pending(3, "Sur Place", null, -1, true);
        DataLogicOrder dlOrders = (DataLogicOrder) root.getBean("com.telvozo.dao.DataLogicOrder");
        int count = dlOrders.loadTicketCallCenter().size();

        Stage stage = fx(() -> new Stage());
        PopUpNotification notice = fx(() -> {
            PopUpNotification p = new PopUpNotification(new Scene(new Group()), stage, dlOrders);
            p.setmAppView(root);
            p.init();
            if (p.needUpdate(count) && !p.isShowing()) {
                p.setTotalOrders(count);
                p.show();
            }
            return p;
        });
        assertEquals("2 commande(s) du centre d'appel en attente",
                fx(() -> ((Label) stage.getScene().getRoot().lookup("#message")).getText()));
        assertTrue(fx(() -> notice.isShowing()));
        assertFalse(notice.needUpdate(2));
        fx(() -> {
            fxButton(stage.getScene().getRoot(), "Voir les commandes").fire();
            return null;
        });
        assertEquals(SUIVI, AppLocal.view_current);
        assertFalse(fx(() -> notice.isShowing()));
        TableView<?> orders = (TableView<?>) show(SUIVI).lookup("#tableOrders");
        assertEquals(3, fx(() -> orders.getItems().size()));
    }
}
