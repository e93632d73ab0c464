/*
 * Drives PosApps through init and processPayment with the JavaFX toolkit started by new JFXPanel.
 * It reads back the texts of its screen on the FX thread. One helper waits on the FX queue with a
 * latch. Another polls the Swing window list until a visible JDialog appears. Every window is
 * disposed after each test, so a dialog left by one test cannot be found by the next one's search.
 */
package uk.co.gallenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.pos.customers.CustomerInfoExt;
import com.telvozo.pos.ticket.TaxInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import uk.co.gallenix.common.AppContext;
import uk.co.gallenix.domain.ReceiptProduct;
import uk.co.gallenix.payment.Handpoint;

class PosAppsTest {

    @AfterEach
    void closeDialogs() throws Exception {
        // Disposal runs on the event thread and waits for it, so the windows are gone before the
        // next test starts.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /** The texts the screen shows once the FX thread has run what is queued. */
    private static String shown(PosApps posApps, String screen) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        List<String> texts = new ArrayList<>();
        // runLater queues behind work PosApps already queued, so the texts are read after it has
        // run; every child must be a Label or the cast throws.
        Platform.runLater(() -> {
            if (screen != null) {
                posApps.screen.show(screen);
            }
            for (Node n : posApps.screen.getChildren()) {
                texts.add(((Label) n).getText());
            }
            done.countDown();
        });
        // A false await means the FX thread never reached the task within 10 s, and the test
        // fails.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return texts.stream().collect(Collectors.joining("\n"));
    }

    /** Waits for the dialog that PosApps opens and for its screen. */
    private static String dialogShown(PosApps posApps) throws Exception {
        // Up to 100 rounds of 100 ms each, then the test fails with "no dialog".
        for (int i = 0; i < 100; i++) {
            // An empty invokeAndWait lets the events already queued on the event thread run first,
            // so a dialog being opened can become visible before the check.
            SwingUtilities.invokeAndWait(() -> { });
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isVisible()) {
                    Thread.sleep(500);
                    return shown(posApps, null);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog");
    }

    private static TicketInfo ticket(String email) {
        TicketInfo ticket = new TicketInfo();
        TaxInfo tax = new TaxInfo(2, "TVA 10%", 0.1);
        // The unit price is gross: net 3.3 / 1.1 = 3.00, total 2 × 3.30 = 6.60, tax 6.60 − 6.00 =
        // 0.60; Coca gives 2.00, 2.20 and tax 0.20.
        ticket.addLine(new TicketLineInfo("Frites", 2, 3.3, tax, 0.1, true, null, null, null));
        ticket.addLine(new TicketLineInfo("Coca", 1, 2.2, tax, 0.1, true, null, null, null));
        ticket.setCustomer(new CustomerInfoExt("Martin", "0601020304", "", email));
        return ticket;
    }

    @Test
    void unregisteredTillShowsTheRegistrationScreen() throws Exception {
        new JFXPanel();
        PosApps posApps = new PosApps();
        posApps.init(new TicketInfo(), "jdbc:derby:memory:x", "", "", null, "Email");
        assertEquals("PosApps registration\nPosApps is not registered on this till.", dialogShown(posApps));
    }

    @Test
    void emailReceiptHoldsTheLinesAndTheCustomer() throws Exception {
        new JFXPanel();
        PosApps posApps = new PosApps();
        posApps.init(ticket("martin@example.org"), "", "", "", null, "Email");
        List<ReceiptProduct> products = AppContext.getReceiptProducts();
        assertEquals(2, products.size());
        ReceiptProduct frites = products.get(0);
        assertEquals("Frites", frites.getProductName());
        // The quantity is a string, and the amounts carry a decimal comma with the € symbol held
        // apart.
        assertEquals("2", frites.getQuantity());
        assertEquals("€", frites.getCurrencySymbol());
        assertEquals("3,00", frites.getNetUnitPrice());
        assertEquals("3,30", frites.getGrossUnitPrice());
        assertEquals("6,60", frites.getReceiptTotal());
        assertEquals("0,60", frites.getReceiptTax());
        assertEquals("Martin", AppContext.getCustomer().getLastName());
        assertEquals("E-mail receipt\n"
                + "2 x Frites  net €3,00  gross €3,30  tax €0,60  total €6,60\n"
                + "1 x Coca  net €2,00  gross €2,20  tax €0,20  total €2,20\n"
                + "Send to: martin@example.org", shown(posApps, "Email"));

        // AppContext is read through static getters, so the second init, whose customer has no
        // e-mail, overwrites what the first set.
        posApps.init(ticket(null), "", "", "", null, "Email");
        assertNull(AppContext.getCustomerEmail());
        assertTrue(shown(posApps, "Email").endsWith("The customer has no e-mail address."));
    }

    @Test
    void paymentAsksTheCardTerminalForTheAmount() throws Exception {
        new JFXPanel();
        PosApps posApps = new PosApps();
        posApps.processPayment(12.5);
        // processPayment records "Handpoint" as the screen to show and hands the amount to
        // Handpoint; it also opens the dialog checked below.
        assertEquals("Handpoint", AppContext.initScreen);
        assertEquals(12.5, Handpoint.getAMOUNT());
        assertTrue(dialogShown(posApps).contains("not registered"));
        // The card amount is shown with a decimal point and two places, unlike the receipt amounts
        // with a comma.
        assertEquals("Card payment\nAmount to pay on the card terminal: 12.50", shown(posApps, "Handpoint"));
    }
}
