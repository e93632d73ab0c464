/*
 * Exercises the kiosk screens reached through the "Borne" menu entry, each test on a fresh Derby
 * in-memory database whose name includes System.nanoTime. login boots the app, points every
 * printer row at the port of a local printer object that writes to paper.txt, sets
 * FilerUtils.folder to the temporary folder and logs in as Administrateur. Swing menu buttons are
 * clicked on the test thread, while FX scenes are driven through fx. page always re-reads the
 * scene of the app's FX panel, so it follows screen changes. stop closes the printer after each
 * test.
 */
package com.telvozo.controllers.borne;

import static com.telvozo.test.SwingFind.button;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JPanelView;
import com.telvozo.pos.forms.JPrincipalApp;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.util.FilerUtils;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.image.ImageView;
import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.PrinterStandIn;

/** The kiosk's pages, from the menu entry "Borne", on an in-memory database and a stand-in kitchen printer. */
class BorneTest {

    @TempDir
    File home;
    JRootApp root;
    Session session;
    PrinterStandIn printer;

    @BeforeEach
    void login() throws Exception {
        AppConfig config = new AppConfig(new File(home, "t.properties"));
        // The nanoTime suffix gives each test its own database, so rows from one test never reach
        // the next.
        config.setProperty("db.URL", "jdbc:derby:memory:borne" + System.nanoTime() + ";create=true");
        root = new JRootApp();
        root.initApp(config);
        session = root.getSession();
        printer = new PrinterStandIn(0, new File(home, "paper.txt"));
        // Every PRINTERS row gets this port, so the kitchen ticket lands in paper.txt.
        session.exec("UPDATE PRINTERS SET PORT = ?", printer.getPort());
        // A static folder: the kiosk photos are looked up under it, as the photo test's
        // images/photosBorne directory shows.
        FilerUtils.folder = home;
        button(root, "Administrateur").doClick();
    }

    @AfterEach
    void stop() throws Exception {
        printer.close();
    }

    static <T> T fx(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        Platform.runLater(task);
        // Waits at most 20 s; beyond that get throws a TimeoutException and the test fails.
        return task.get(20, TimeUnit.SECONDS);
    }

    Scene page() {
        // Read again after each fire, since a screen change replaces the scene that the panel
        // shows.
        return root.getFxPanel().getScene();
    }

    /** The button whose text starts with this text. */
    static Button text(Scene scene, String text) {
        // Takes the first button in lookup order whose text starts with the given text;
        // orElseThrow fails when none matches.
        return (Button) scene.getRoot().lookupAll(".button").stream()
                .filter(n -> ((Button) n).getText() != null && ((Button) n).getText().startsWith(text))
                .findFirst().orElseThrow();
    }

    Scene catalogue(String type) throws Exception {
        // Opens the kiosk from the Swing menu, then touches the home page and picks the order
        // type.
        button(root, "Borne").doClick();
        return fx(() -> {
            text(page(), "Touchez pour commander").fire();
            text(page(), type).fire();
            return page();
        });
    }

    @SuppressWarnings("unchecked")
    static List<String> items(Scene scene, String id) throws Exception {
        // Copies the items on the FX thread so the list can be compared outside it.
        return fx(() -> new ArrayList<>(((ListView<String>) scene.lookup(id)).getItems()));
    }

    @Test
    void menuShowsTheHomePageWithItsPhotoAndTouchingItOpensTheOrderType() throws Exception {
        File photos = new File(home, "images/photosBorne");
        photos.mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(photos, "a.png"));
        session.exec("INSERT INTO PHOTOS_BORNE (PATH) VALUES ('a.png')");
        // A snapshot of the threads before opening the kiosk, so that Timer threads it starts can
        // be told apart.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        button(root, "Borne").doClick();
        String photo = fx(() -> ((ImageView) page().lookup("#logo")).getImage().getUrl());
        List<Thread> timers = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).collect(Collectors.toList());
        // Copy-on-write, because the listener adds from whichever thread changes the image while
        // the test thread reads.
        List<Boolean> onFxThread = new CopyOnWriteArrayList<>();
        fx(() -> {
            ((ImageView) page().lookup("#logo")).imageProperty()
                    .addListener((o, was, now) -> onFxThread.add(Platform.isFxApplicationThread()));
            return null;
        });
        // Up to 120 × 50 ms = 6 s, just over the 5 s turn of the photos.
        for (int i = 0; i < 120 && onFxThread.isEmpty(); i++) {
            Thread.sleep(50); // the photos turn every 5 s
        }
        // Each image change must have happened on the FX application thread.
        assertTrue(!onFxThread.isEmpty() && !onFxThread.contains(false), onFxThread.toString());
        // An empty invokeAndWait lets queued Swing events run before the visibility check.
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(root.getFxPanel().isVisible());
        assertTrue(photo.endsWith("photosBorne/a.png"), photo);
        fx(() -> {
            text(page(), "Touchez pour commander").fire();
            return null;
        });
        assertNotNull(fx(() -> text(page(), "A Emporter")));
        for (Thread timer : timers) {
            // Waits up to 2 s for each timer thread to end after leaving the home page.
            timer.join(2000);
        }
        assertTrue(!timers.isEmpty() && timers.stream().noneMatch(Thread::isAlive)); // the photos stop turning
    }

    @Test
    void takeAwayOrderPaidInCashIsStoredPendingAndPrinted() throws Exception {
        Scene catalogue = catalogue("A Emporter");
        Scene summary = fx(() -> {
            text(catalogue, "Cheeseburger").fire();
            text(catalogue, "Frites").fire();
            text(catalogue, "Payer").fire();
            ((Button) page().lookup("#btn_cash")).fire();
            text(page(), "Suivant").fire();
            return page();
        });
        // Take-away prices: Cheeseburger 8,00 and Frites 3,00, which add up to 11,00.
        assertEquals(List.of("1 x Cheeseburger   €8,00", "1 x Frites   €3,00"), items(summary, "#lines"));
        assertEquals("Total : €11,00", fx(() -> ((Label) summary.lookup("#total")).getText()));
        fx(() -> {
            text(summary, "Confirmer").fire();
            return null;
        });
        // A kiosk order paid in cash is stored as pending with the full total.
        assertEquals("1 A Emporter Espece pending 11.0", session.find("SELECT NUMERO_ORDER, TYPE_ORDER, MODE_PAYMENT, "
                + "STATUS, TOTAL FROM TICKETS", dr -> dr.getInt(1) + " " + dr.getString(2) + " " + dr.getString(3)
                + " " + dr.getString(4) + " " + dr.getDouble(5)));
        assertEquals(2, session.find("SELECT COUNT(*) FROM TICKETLINES", dr -> dr.getInt(1)));
        File paper = new File(home, "paper.txt");
        // Polls up to 100 × 50 ms = 5 s for the cut marker, since the paper may be written after
        // Confirmer returns.
        for (int i = 0; i < 100 && !(paper.exists() && Files.readString(paper.toPath()).contains("[coupe]")); i++) {
            Thread.sleep(50);
        }
        assertTrue(Files.readString(paper.toPath()).matches("(?s)CUISINE\nCommande n° 1\nA Emporter\n.*"
                + "1 x Cheeseburger\n1 x Frites\n.*"));
        // After confirming, the kiosk is back on its home page.
        assertNotNull(fx(() -> page().lookup("#btn_touch")));
    }

    @Test
    void cancelDisagreeingKeepsTheBasketAgreeingEmptiesIt() throws Exception {
        Scene catalogue = catalogue("Sur Place");
        Scene back = fx(() -> {
            text(catalogue, "Cheeseburger").fire();
            text(catalogue, "Annuler").fire();
            text(page(), "Non").fire();
            return page();
        });
        // Answering Non returns to the very same Scene object, so its basket is still there.
        assertSame(catalogue, back);
        // Sur Place shows Cheeseburger at 8,50.
        assertEquals(List.of("1 x Cheeseburger   €8,50"), items(catalogue, "#basket"));
        fx(() -> {
            text(catalogue, "Annuler").fire();
            text(page(), "Oui").fire();
            return null;
        });
        // Agreeing to cancel clears the kiosk's ticket and returns to the home page.
        assertNull(AppLocal.ticketBorne);
        assertNotNull(fx(() -> page().lookup("#btn_touch")));
    }

    @Test
    void exitButtonGoesBackToTheCaisse() throws Exception {
        // Stock is opened first, so leaving the kiosk must still land on the caisse.
        button(root, "Stock").doClick();
        button(root, "Borne").doClick();
        fx(() -> {
            ((Button) page().lookup("#btn_exit")).fire();
            return null;
        });
        // Two empty invokeAndWait calls let the queued Swing events, and any events they queue in
        // turn, run before the checks.
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(!root.getFxPanel().isVisible() && ((JComponent) root.getAppUserView()).isVisible());
        assertTrue(((JPanelView) root.getBean(JPrincipalApp.CAISSE)).getComponent().isVisible());
    }
}
