/*
 * Builds the PosApps dialog's text as a column of labels: show() empties the box and fills it for
 * the named screen from state read from AppContext and Handpoint, so that state must be set before
 * show() is called.
 */
package uk.co.gallenix;

import java.util.Locale;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import uk.co.gallenix.common.AppContext;
import uk.co.gallenix.domain.ReceiptProduct;
import uk.co.gallenix.payment.Handpoint;

/**
 * The screen of the PosApps dialog: show(name) shows the screen of that name, from what PosApps put in AppContext.
 */
public class PosAppsScreen extends VBox {

    public PosAppsScreen() {
        // 8 px of space between the stacked labels.
        super(8);
        setPadding(new Insets(20));
        setPrefWidth(580);
    }

    /** Shows the screen "Registration", "Email" or "Handpoint". */
    public void show(String screen) {
        // Clearing first makes each call replace the previous screen rather than add to it.
        getChildren().clear();
        switch (screen) {
            case "Registration":
                add("PosApps registration");
                add("PosApps is not registered on this till.");
                break;
            case "Email":
                add("E-mail receipt");
                for (ReceiptProduct p : AppContext.getReceiptProducts()) {
                    String c = p.getCurrencySymbol();
                    add(p.getQuantity() + " x " + p.getProductName() + "  net " + c + p.getNetUnitPrice()
                            + "  gross " + c + p.getGrossUnitPrice() + "  tax " + c + p.getReceiptTax()
                            + "  total " + c + p.getReceiptTotal());
                }
                // With no stored address the screen states this instead of naming a recipient.
                add(AppContext.getCustomerEmail() == null ? "The customer has no e-mail address."
                        : "Send to: " + AppContext.getCustomerEmail());
                break;
            case "Handpoint":
                add("Card payment");
                // Locale.UK fixes the decimal point and %.2f rounds to cents, so an amount of 12.5
                // shows as 12.50.
                add("Amount to pay on the card terminal: "
                        + String.format(Locale.UK, "%.2f", Handpoint.getAMOUNT()));
                break;
            default:
                // Any other name is refused after the box was cleared, so the dialog is left
                // empty.
                throw new IllegalArgumentException("No screen " + screen);
        }
    }

    private void add(String text) {
        getChildren().add(new Label(text));
    }
}
