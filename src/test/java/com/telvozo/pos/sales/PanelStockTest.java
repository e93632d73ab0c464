/*
 * Tests the stock-movement screen end to end on a fresh in-memory database per test, logged in as
 * the administrator. Helpers pick a movement type, fire product buttons and type quantities in the
 * screen's JavaFX scene, always on the FX thread through fx. Pressing Valider opens a report
 * window whose table can still be edited, and a second Valider there writes the stock. Results are
 * read back as product quantities through DataLogicSales and as rows of the stock history view.
 * The refused exit shows that product 3 starts at 48.
 */
package com.telvozo.pos.sales;

import static com.telvozo.test.SwingFind.button;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.test.SwingFind;
import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PanelStockTest {

    @TempDir
    File home;
    JRootApp root;
    DataLogicSales dlSales;

    @BeforeEach
    void login() throws Exception {
        AppConfig config = new AppConfig(new File(home, "t.properties"));
        // The nanoTime suffix gives each test its own database, so the stock changes of one test
        // do not reach another.
        config.setProperty("db.URL", "jdbc:derby:memory:stock" + System.nanoTime() + ";create=true");
        root = new JRootApp();
        root.initApp(config);
        button(root, "Administrateur").doClick();
        dlSales = (DataLogicSales) root.getBean("com.telvozo.dao.DataLogicSales");
    }

    /**
     * A FutureTask carries the value back; an exception thrown on the FX thread comes out of get
     * wrapped in an ExecutionException, and a wait over 20 seconds throws TimeoutException.
     */
    static <T> T fx(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        Platform.runLater(task);
        return task.get(20, TimeUnit.SECONDS);
    }

    static Button text(Parent parent, String text) {
        // First button whose text matches exactly; none throws NoSuchElementException.
        return (Button) parent.lookupAll(".button").stream()
                .filter(n -> text.equals(((Button) n).getText())).findFirst().orElseThrow();
    }

    /** The product button whose name label holds the text. */
    static Button product(Scene scene, String name) {
        // Product buttons are the children of #button_products; a button matches when its graphic
        // holds a .text-white label with exactly the name, and buttons without a graphic are
        // skipped.
        return (Button) ((Parent) scene.lookup("#button_products")).getChildrenUnmodifiable().stream()
                .filter(n -> ((Button) n).getGraphic() != null
                        && ((Parent) ((Button) n).getGraphic()).lookupAll(".text-white").stream()
                        .anyMatch(l -> name.equals(((javafx.scene.control.Label) l).getText())))
                .findFirst().orElseThrow();
    }

    static Scene stockScene(JRootApp root) throws Exception {
        panelStock view = (panelStock) root.getBean("com.telvozo.pos.sales.panelStock");
        // The panel's first child is the JFXPanel that holds the screen.
        return ((JFXPanel) view.getComponent(0)).getScene();
    }

    static void type(Scene scene, String product, String quantity) {
        // The product is selected first, so that Enregistrer records the typed quantity for it.
        product(scene, product).fire();
        ((TextField) scene.lookup("#quantity")).setText(quantity);
        text(scene.getRoot(), "Enregistrer").fire();
    }

    static double stock(DataLogicSales dl, int id) throws Exception {
        return dl.getProductInfoById(id).getQuantity();
    }

    @Test
    @SuppressWarnings("unchecked")
    void entryOfTwoProductsIsReportedStoredAndShownInTheHistory() throws Exception {
        Scene scene = stockScene(root);
        // Everything from picking the type to Valider runs in one FX task, so the report Stage is
        // already showing when it is taken as the first showing Stage.
        Stage report = fx(() -> {
            ((ComboBox<String>) scene.lookup("#typeOperation")).getSelectionModel().select("Entrée");
            text(scene.getRoot(), "Boissons").fire();
            type(scene, "Coca-Cola 33cl", "12");
            type(scene, "Eau minérale 50cl", "6");
            text(scene.getRoot(), "Valider").fire();
            return (Stage) Window.getWindows().stream().filter(w -> w instanceof Stage && w.isShowing())
                    .findFirst().orElseThrow();
        });
        fx(() -> {
            TableView<Object> table = (TableView<Object>) report.getScene().lookup("#tableView");
            assertEquals(2, table.getItems().size());
            TableColumn<Object, String> quantity = (TableColumn<Object, String>) table.getColumns().get(1);
            // The test does not rely on row order, so the water's row is found from the name in
            // column 0 of row 0: 0 if it is there, else 1.
            int eau = "Eau minérale 50cl".equals(quantity.getTableView().getColumns().get(0).getCellData(0)) ? 0 : 1;
            // Fires the column's edit-commit handler directly, as if "8" had been typed in the
            // cell, replacing the 6 entered.
            quantity.getOnEditCommit().handle(new TableColumn.CellEditEvent<>(table,
                    new TablePosition<>(table, eau, quantity), TableColumn.editCommitEvent(), "8"));
            text(report.getScene().getRoot(), "Valider").fire();
            return null;
        });
        // 60 is the starting 48 plus the 12 entered; product 4 is checked after the corrected 8,
        // not the 6 typed first.
        assertEquals(60.0, stock(dlSales, 3));
        assertEquals(32.0, stock(dlSales, 4));

        JPanelStockHistory history = (JPanelStockHistory) root.getBean("com.telvozo.pos.sales.JPanelStockHistory");
        history.activate();
        List<String[]> rows = fx(() -> ((TableView<String[]>) ((JFXPanel) history.getComponent(0)).getScene()
                .lookup("#tableView")).getItems());
        assertEquals(2, rows.size());
        // Row fields are read by index: name, movement type, quantity as text and user name.
        assertTrue(rows.stream().anyMatch(r -> r[1].equals("Eau minérale 50cl") && r[2].equals("entree")
                && r[3].equals("8") && r[4].equals("Administrateur")));
    }

    @Test
    @SuppressWarnings("unchecked")
    void quantityOfTheReportIsReadWithACommaAndRefusedWhenNoNumber() throws Exception {
        Scene scene = stockScene(root);
        TableView<Object> table = fx(() -> {
            ((ComboBox<String>) scene.lookup("#typeOperation")).getSelectionModel().select("Entrée");
            text(scene.getRoot(), "Boissons").fire();
            type(scene, "Coca-Cola 33cl", "12");
            text(scene.getRoot(), "Valider").fire();
            return (TableView<Object>) Window.getWindows().stream().filter(w -> w instanceof Stage && w.isShowing())
                    .findFirst().orElseThrow().getScene().lookup("#tableView");
        });
        TableColumn<Object, String> quantity = (TableColumn<Object, String>) table.getColumns().get(1);
        Function<String, String> commit = typed -> {
            quantity.getOnEditCommit().handle(new TableColumn.CellEditEvent<>(table,
                    new TablePosition<>(table, 0, quantity), TableColumn.editCommitEvent(), typed));
            return quantity.getCellData(0);
        };
        // "douze" is not a number, so the cell keeps 12 and a notice asks for a valid quantity.
        assertEquals("12", fx(() -> commit.apply("douze")));
        assertTrue(SwingFind.notices().contains("Merci de saisir une quantité valide."), SwingFind.notices());
        // The comma is read as a decimal separator: after Valider the stock is 48 + 2.5 = 50.5.
        assertEquals("2,5", fx(() -> commit.apply("2,5")));
        fx(() -> {
            text(table.getScene().getRoot(), "Valider").fire();
            return null;
        });
        assertEquals(50.5, stock(dlSales, 3));
    }

    @Test
    void exitLargerThanTheStockIsRefused() throws Exception {
        Scene scene = stockScene(root);
        boolean popUp = fx(() -> {
            ((ComboBox<String>) scene.lookup("#typeOperation")).getSelectionModel().select("Sortie");
            text(scene.getRoot(), "Boissons").fire();
            type(scene, "Coca-Cola 33cl", "49");
            text(scene.getRoot(), "Valider").fire();
            // True if any Stage is showing, that is, if a report opened.
            return Window.getWindows().stream().anyMatch(w -> w instanceof Stage && w.isShowing());
        });
        // Taking 49 out of 48 is refused before any report opens, and the stock stays at 48.
        assertEquals(false, popUp);
        assertEquals(48.0, stock(dlSales, 3));
    }
}
