package com.telvozo.controllers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.dao.DataLogicSales;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppUser;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.ticket.LivreurInfo;
import com.telvozo.pos.ticket.TableInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.Journal;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.PrinterStandIn;

/** The caisse's pop-ups for orders, each loaded from its FXML and opened as the caisse opens it. */
class OrderPopUpsTest {

    @TempDir
    static File dir;
    static JRootApp app;
    static DataLogicSales dl;
    static Session s;
    static File paper;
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
        app.initApp(config);
        dl = (DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales");
        s = app.getSession();
        AppLocal.user = new AppUser("0", "Administrateur", "0");
        AppLocal.token = dl.openCaisse(AppLocal.user.getUserInfo());
        paper = new File(dir, "paper.txt");
        s.exec("UPDATE PRINTERS SET PORT = ?", new PrinterStandIn(0, paper).getPort());
        Journal.folder = dir;
    }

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
        Object[] c = new Object[1];
        fx(() -> {
            FXMLLoader loader = new FXMLLoader();
            Parent root = loader.load(getClass().getResourceAsStream("/fxml/" + fxml));
            c[0] = loader.getController();
            stage = new Stage();
            stage.setScene(new Scene(root, 700, 500));
            init.init((T) c[0], stage);
            stage.show();
        });
        return (T) c[0];
    }

    @SuppressWarnings("unchecked")
    <T> T find(String id) {
        return (T) stage.getScene().lookup("#" + id);
    }

    void click(String text) throws Exception {
        fx(() -> stage.getScene().getRoot().lookupAll(".button").stream().map(n -> (Button) n)
                .filter(b -> text.equals(b.getText())).findFirst().orElseThrow(() -> new AssertionError(text)).fire());
    }

    static TicketInfo saveTicket(TableInfo table, boolean paid) throws Exception {
        TicketInfo t = new TicketInfo();
        t.setType("Sur Place");
        t.setTable(table);
        t.setActiveCash(AppLocal.token);
        TicketLineInfo line = new TicketLineInfo(dl.getProductInfoById(1), 2, 8.5, dl.getTaxById(2), new ArrayList<>(),
                new ArrayList<>(), false, 0.1, new ArrayList<>(), null, 0, null, false, null);
        line.setHtAmount(15.45);
        line.setTaxAmount(1.55);
        t.addLine(line);
        if (paid) {
            dl.saveTicket(t, "0", 0, true);
        } else {
            dl.saveTicketAttente(t, "0", true);
        }
        return t;
    }

    static String read(String last) throws Exception {
        for (int i = 0; i < 100 && !(paper.exists() && Files.readString(paper.toPath()).contains(last)); i++) {
            Thread.sleep(50);
        }
        return Files.readString(paper.toPath());
    }

    static Object one(String sql, Object... params) throws Exception {
        return s.find(sql, dr -> dr.getString(1), params);
    }

    @Test
    void tableTakenShownTakenAndAFreeOneChosen() throws Exception {
        saveTicket(dl.getTables().get(1), false);
        TableController c = open("popUp_Table.fxml", (t, st) -> t.init(st, app));
        fx(() -> assertTrue(stage.getScene().getRoot().lookupAll(".button").stream()
                .anyMatch(b -> "Table 2\noccupée".equals(((Button) b).getText()) && b.isDisabled())));
        fx(() -> ((TextField) find("text_persons")).setText("3"));
        click("Table 1");
        assertFalse(stage.isShowing());
        assertEquals("Table 1/3/true", c.getResult()[0] + "/" + c.getResult()[1] + "/" + c.getResult()[2]);
    }

    @Test
    void bipper() throws Exception {
        BipperController c = open("popUp_bipper.fxml", (t, st) -> t.init(st, st.getScene()));
        fx(() -> ((TextField) find("text_bipper")).setText("7"));
        click("A Emporter");
        assertArrayEquals(new Object[] {7, "A Emporter", true}, c.getResult());
    }

    @Test
    void splitPayment() throws Exception {
        separeController c = open("popUp_paymentSepare.fxml", (t, st) -> t.init(st));
        click("Paiement séparé");
        assertArrayEquals(new Object[] {true, true}, c.getResult());
    }

    @Test
    void deliveryNewThenUpdatedWithItsValuesPreset() throws Exception {
        s.exec("INSERT INTO LIVREURS (NAME) VALUES ('Livreur 2')");
        popLivraisonController c = open("popUp_livraison.fxml",
                (t, st) -> t.init(st, dl.getLivreurs(), null, null, null, false));
        fx(() -> ((TextField) find("text_temps")).setText("30 min"));
        click("Valider");
        assertEquals("[Livreur 1, Espèces, 30 min, true]", Arrays.toString(c.getResult()));

        LivreurInfo second = dl.getLivreurs().get(1);
        c = open("popUp_livraison.fxml", (t, st) -> t.init(st, dl.getLivreurs(), second, "45 min", "CB", true));
        fx(() -> assertEquals("Livreur 2", ((ComboBox<?>) find("combo_livreur")).getValue().toString()));
        click("Modifier");
        assertEquals(second.getId(), ((LivreurInfo) c.getResult()[0]).getId());
        assertEquals("[Livreur 2, CB, 45 min, true]", Arrays.toString(c.getResult()));
    }

    @Test
    void recallPrintsACountedDuplicateThenTakesTheTicketBack() throws Exception {
        TicketInfo paid = saveTicket(null, true);
        popUpPrint c = open("popUp_print.fxml", (t, st) -> t.init(st, app));
        fx(() -> {
            ListView<TicketInfo> list = find("list_tickets");
            list.getSelectionModel().select(list.getItems().stream().filter(t -> t.getId().equals(paid.getId()))
                    .findFirst().get());
        });
        click("Imprimer un duplicata");
        assertTrue(read("[coupe]").contains("2 x Cheeseburger"));
        assertEquals("1", one("SELECT COUNT(*) FROM DUPLICATA WHERE ID_DOC = ? AND TYPE_DOC = 'TICKET'", paid.getId()));

        click("Charger dans le panier");
        TicketInfo back = (TicketInfo) c.getResult()[0];
        assertEquals("true/false", c.getResult()[1] + "/" + c.getResult()[2]);
        assertEquals("Cheeseburger", back.getLine(0).getNameProduct());
        assertFalse(back.getLine(0).isPaid());
        assertEquals(17.0, back.getTotal());
    }

    @Test
    void invoicePrintedAndCounted() throws Exception {
        TicketInfo paid = saveTicket(null, true);
        open("popUp_invoice.fxml", (popUpInvoiceController t, Stage st) -> t.init(st, app));
        fx(() -> {
            ListView<TicketInfo> list = find("list_tickets");
            list.getSelectionModel().select(list.getItems().stream().filter(t -> t.getId().equals(paid.getId()))
                    .findFirst().get());
            ((TextField) find("text_customer")).setText("Société Dupont");
        });
        click("Imprimer la facture");
        assertTrue(read("Société Dupont").contains("FACTURE"));
        assertEquals("1", one("SELECT NBR_PRINT_FACTURE FROM TICKETS WHERE ID = ?", paid.getId()));
    }

    @Test
    void manualClosingWith150InTheDrawer() throws Exception {
        s.exec("UPDATE CAISSE SET OUVERTE = FALSE");
        AppLocal.token = dl.openCaisse(AppLocal.user.getUserInfo());
        saveTicket(null, true);
        dl.incrementNumber(9);
        open("popUp_closeCaisse.fxml", (closeCaisseController t, Stage st) -> t.init(st, app));
        fx(() -> ((TextField) find("text_fond")).setText("150.00"));
        click("Fermer la caisse");
        assertEquals("false/0/150.0", s.find("SELECT OUVERTE, USER_CLOSE, FOND_CLOSE FROM CAISSE WHERE ID = ?",
                dr -> dr.getString(1) + "/" + dr.getString(2) + "/" + dr.getDouble(3), AppLocal.token));
        assertEquals("15.45/1.55/17.0", s.find("SELECT HT_AMOUNT, TAX_AMOUNT, TTC_AMOUNT FROM CAISSE_Z WHERE CAISSE = ?",
                dr -> dr.getDouble(1) + "/" + dr.getDouble(2) + "/" + dr.getDouble(3), AppLocal.token));
        assertEquals("1", one("SELECT COUNT(*) FROM GRAND_TOTAL_PERIODE WHERE SIGNATURE <> ''"));
        assertEquals("1", one("SELECT NUMERO FROM ORDER_NUMBER"));
        assertTrue(Files.readString(Journal.getFile().toPath()).contains("Manuelle"));
        assertEquals(1, dir.listFiles((d, name) -> name.startsWith("j-")).length);
        javax.swing.SwingUtilities.invokeAndWait(() -> { });
        assertNull(AppLocal.user);
    }
}
