/*
 * Drives the caisse pop-ups for options and discounts directly on the JavaFX thread, against a
 * Derby in-memory database that JRootApp.initApp builds once for the class. start must run first:
 * it boots the app, fetches DataLogicSales and starts the JavaFX toolkit through a JFXPanel. open
 * loads an FXML into the shared static root and stage fields, so click, type and chosen always act
 * on the pop-up opened last. Each outcome is read from the controller's getResult array after a
 * button has fired.
 */
package com.telvozo.controllers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.printer.DisplayCustomer;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.stage.Stage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Each caisse pop-up opened as the Controller opens it, on the database made by the real script. */
class CaissePopUpsTest {

    static JRootApp app;
    static DataLogicSales dl;
    /**
     * Overwritten by every open call, together with root, so the lookup helpers only see the
     * latest pop-up, and all tests of the class share them.
     */
    static Stage stage;
    static Parent root;

    /**
     * Like Runnable but allowed to throw checked exceptions, so FXMLLoader.load can be called
     * inside fx without wrapping.
     */
    interface FxWork {
        void run() throws Exception;
    }

    @BeforeAll
    static void start() throws Exception {
        AppConfig config = new AppConfig(new File("target/popups.properties"));
        // A named in-memory Derby database; create=true makes it on the first connection, and it
        // lives as long as the JVM.
        config.setProperty("db.URL", "jdbc:derby:memory:popups;create=true");
        app = new JRootApp();
        // initApp reports failure by returning false; asserting here stops the whole class at once
        // instead of failing later on a null bean.
        assertTrue(app.initApp(config));
        dl = (DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales");
        // Constructing a JFXPanel starts the JavaFX runtime, which Platform.runLater needs before
        // any pop-up can be built.
        new JFXPanel();
        // Without this the toolkit exits once the last stage closes, for example when Valider
        // closes a pop-up, and later runLater calls would never run.
        Platform.setImplicitExit(false);
    }

    /**
     * Runs the work on the JavaFX thread and blocks until it ends; an exception or failed
     * assertion inside comes back from task.get wrapped in an ExecutionException, so it fails the
     * calling test. get has no timeout, so a stuck FX thread hangs the test.
     */
    static void fx(FxWork work) throws Exception {
        FutureTask<Void> task = new FutureTask<>(() -> {
            work.run();
            return null;
        });
        Platform.runLater(task);
        task.get();
    }

    /** Loads the FXML as the Controller does, inits and shows it. */
    @SuppressWarnings("unchecked")
    static <T> T open(String fxml, Consumer<T> init) throws Exception {
        // A one-element array serves as a holder that the lambda can write and the caller can read
        // after fx returns.
        Object[] controller = new Object[1];
        fx(() -> {
            FXMLLoader loader = new FXMLLoader();
            root = loader.load(CaissePopUpsTest.class.getResourceAsStream(fxml));
            controller[0] = loader.getController();
            // The stage is assigned before init runs because the init lambdas in options and the
            // discount test pass this stage to the controller.
            stage = new Stage();
            stage.setScene(new Scene(root, 900, 600));
            init.accept((T) controller[0]);
            stage.show();
        });
        return (T) controller[0];
    }

    static void click(String text) throws Exception {
        // Takes the first ButtonBase in lookupAll order whose text starts with the given text, so
        // "Cheddar" matches a label such as "Cheddar\n+€1,00"; when nothing matches, get throws
        // and the test fails through fx.
        fx(() -> root.lookupAll("*").stream().filter(n -> n instanceof ButtonBase && ((ButtonBase) n).getText() != null
                && ((ButtonBase) n).getText().startsWith(text)).map(n -> (ButtonBase) n).findFirst().get().fire());
    }

    static void type(String id, String text) throws Exception {
        // Looks the field up by fx:id; an id that is missing or not a TextField throws inside fx
        // and fails the test.
        fx(() -> ((TextField) root.lookup("#" + id)).setText(text));
    }

    /**
     * Lists the texts of the selected toggle buttons in scene-graph order, which is the order the
     * assertion in the editing step relies on.
     */
    static List<String> chosen() {
        return root.lookupAll("*").stream().filter(n -> n instanceof ToggleButton && ((ToggleButton) n).isSelected())
                .map(n -> ((ToggleButton) n).getText()).collect(Collectors.toList());
    }

    static popUpOptionController options(int productId, double price, List<OptionItemOrder> supplements,
            List<ItemOrderInfo> ingredients, double quantity, String note) throws Exception {
        // The product is read from the database only for its name, which the pop-up receives
        // alongside the given price.
        ProductInfoExt p = dl.getProductInfoById(productId);
        List<TicketLineInfo> lines = new ArrayList<>();
        DisplayCustomer display = new DisplayCustomer(app.getDeviceTicket());
        // The same empty list is passed as the basket lines and, through lines.size(), as the
        // index 0.
        return open("/fxml/popUp_options.fxml", (popUpOptionController c) -> c.init(quantity, productId, price,
                p.getName(), stage, app, 900, supplements, ingredients, new ArrayList<>(), 0, note, null, null,
                lines, 0, "pourcentage", display, null, lines.size()));
    }

    @Test
    void optionsPriceTheSupplementsBeyondTheFreeOnesAndEditingPresetsThem() throws Exception {
        // One supplement of product 1 becomes free, which drives the prices checked below.
        app.getSession().exec("UPDATE PRODUCTS_SUPPLEMENTS SET NUMBER_FREE = 1 WHERE ID_PRODUCT = 1");
        popUpOptionController c = options(1, 8.5, new ArrayList<>(), new ArrayList<>(), 1, null);
        click("Cheddar");
        click("Bacon");
        click("Sans Salade");
        click("+");
        type("text_note", "bien cuit");
        click("Valider");
        Object[] r = c.getResult();
        List<OptionItemOrder> supplements = (List<OptionItemOrder>) r[1];
        List<ItemOrderInfo> ingredients = (List<ItemOrderInfo>) r[0];
        assertEquals(2, supplements.size());
        assertEquals("Salade", ingredients.get(0).getNameSupplement());
        // The quantity starts at 1, and the "+" click raises it to 2.
        assertEquals(2.0, r[2]);
        assertEquals(10.0, r[3]); // 8,50 + Bacon 1,50: the cheapest (Cheddar) is the free one
        assertEquals("bien cuit", r[6]);
        // Index 7 holds the validated flag; it is true because the pop-up was closed with Valider.
        assertTrue((Boolean) r[7]);

        // the basket line edited: its price holds the supplements; Bacon alone is now free
        c = options(1, 10.0, supplements, ingredients, 2, "bien cuit");
        // On editing, the supplements and removed ingredients passed in come back already
        // selected.
        assertEquals(List.of("Bacon\n+€1,50", "Cheddar\n+€1,00", "Sans Salade"), chosen());
        click("Cheddar");
        click("Valider");
        // Worked example: the edited price 10,00 already holds Bacon; with Cheddar dropped, Bacon
        // is the only supplement and so the free one, giving 10,00 - 1,50 = 8,50.
        assertEquals(8.5, c.getResult()[3]);
        assertEquals(1, ((List<?>) c.getResult()[1]).size());
    }

    @Test
    void optionsOfAMenuGiveTheProductOfEachCourseAndCancelGivesNotValidated() throws Exception {
        // Product 6 is a menu, so its pop-up offers one choice per course.
        popUpOptionController c = options(6, 12.5, new ArrayList<>(), new ArrayList<>(), 1, null);
        click("Cheeseburger");
        click("Coca");
        click("Eau"); // one drink only: it replaces the Coca
        click("Valider");
        List<ProductTicket> products = (List<ProductTicket>) c.getResult()[4];
        // Index 4 holds one ProductTicket per chosen course, written here as product name and
        // course name.
        assertEquals("Cheeseburger/Burger Eau minérale 50cl/Boisson", products.stream()
                .map(p -> p.getNameProduct() + "/" + p.getNameCarte()).collect(Collectors.joining(" ")));

        c = options(6, 12.5, new ArrayList<>(), new ArrayList<>(), 1, null);
        click("Annuler");
        assertFalse((Boolean) c.getResult()[7]);
        // A cancelled pop-up returns an empty note, not null.
        assertEquals("", c.getResult()[6]);
    }

    @Test
    void discountInAmount() throws Exception {
        TicketInfo ticket = new TicketInfo();
        // A single line worth 40, so the ticket total before discount is 40.
        ticket.addLine(new TicketLineInfo("Plat", 1, 40, null, 0.1, true, null, null, null));
        DiscountController amount = open("/fxml/popUp_discount.fxml",
                (DiscountController c) -> c.init(stage, null, 40, "pourcentage", 10));
        click("Montant");
        type("text_discount", "45"); // more than the total: refused
        click("Valider");
        // Because 45 exceeds the 40 total, Valider keeps the values the pop-up was opened with.
        assertArrayEquals(new Object[] {10.0, "pourcentage"}, amount.getResult());
        type("text_discount", "5");
        click("Valider");
        ticket.setDiscount((Double) amount.getResult()[0]);
        ticket.setTypeDiscount((String) amount.getResult()[1]);
        // Worked example: the amount discount of 5 taken off the 40 line gives 35.
        assertEquals(35.0, ticket.getTotal());
    }
}
