/*
 * Holds, in static fields shared by the whole process, the database connection settings and the
 * sale that PosApps screens read: the ticket, the receipt lines, and the customer with their
 * e-mail. Each setter stores the reference it is given, and each getter returns that same
 * reference, or null until its setter has run. There is only one copy for the process, so a later
 * set replaces what every screen reads.
 */
package uk.co.gallenix.common;

import com.telvozo.pos.ticket.TicketInfo;
import java.util.List;
import uk.co.gallenix.domain.Customer;
import uk.co.gallenix.domain.ReceiptProduct;

/**
 * What the till hands to PosApps, read by its screens.
 */
public class AppContext {

    /**
     * Public, so it can be read directly as well as set through setInitScreen.
     */
    public static String initScreen;
    private static String dbURL;
    private static String dbUser;
    private static String dbPassword;
    private static TicketInfo ticketInfo;
    private static List<ReceiptProduct> receiptProducts;
    private static String customerEmail;
    private static Customer customer;

    private AppContext() {
    }

    public static String getDbURL() {
        return dbURL;
    }

    public static void setDbURL(String dbURL) {
        AppContext.dbURL = dbURL;
    }

    public static String getDbUser() {
        return dbUser;
    }

    public static void setDbUser(String dbUser) {
        AppContext.dbUser = dbUser;
    }

    public static String getDbPassword() {
        return dbPassword;
    }

    public static void setDbPassword(String dbPassword) {
        AppContext.dbPassword = dbPassword;
    }

    public static void setInitScreen(String initScreen) {
        AppContext.initScreen = initScreen;
    }

    public static void setTicketInfo(TicketInfo ticketInfo) {
        AppContext.ticketInfo = ticketInfo;
    }

    public static List<ReceiptProduct> getReceiptProducts() {
        return receiptProducts;
    }

    public static void setReceiptProducts(List<ReceiptProduct> receiptProducts) {
        AppContext.receiptProducts = receiptProducts;
    }

    public static String getCustomerEmail() {
        return customerEmail;
    }

    public static void setCustomerEmail(String customerEmail) {
        AppContext.customerEmail = customerEmail;
    }

    public static Customer getCustomer() {
        return customer;
    }

    public static void setCustomer(Customer customer) {
        AppContext.customer = customer;
    }
}
