package com.telvozo.pos.forms;

import com.telvozo.pos.customers.CustomerInfoExt;
import com.telvozo.pos.ticket.AddressInfo;
import com.telvozo.pos.ticket.TableInfo;
import com.telvozo.pos.ticket.TicketInfo;
import java.util.ArrayList;
import java.util.List;
import javafx.stage.Stage;

/**
 * The state that the views of the till share.
 */
public class AppLocal {

    /** The user logged in. */
    public static AppUser user;
    /** The id of the open cash session (caisse). */
    public static String token;
    /** The edition: null for the restaurant, "venteDetail" for retail. Set by nothing here. */
    public static String licence;

    public static String addressResto;
    public static String lat;
    public static String lon;
    public static String modeOrder;
    public static String is_call_center;
    public static String call_center_type_caisse;
    /** The first and last hour of the business day (the day can end after midnight). */
    public static int dateStart;
    public static int dateEnd;

    /** The pop-ups open (closed when the view changes). */
    public static List<Stage> listPopUp = new ArrayList<>();
    /** The view to go back to, and the view shown. */
    public static String view_back;
    public static String view_current;
    /** The order being taken at the kiosk (borne). */
    public static TicketInfo ticketBorne;

    // ---- What the caisse and its views (table plan, order follow-up, delivery customer) hand each other ----
    /** The table chosen on the plan (or in the table pop-up); null when none. */
    public static TableInfo table;
    /** The caisse asks the plan for a free table (rather than for a pending order to take back). */
    public static boolean chooseTable;
    /** The ticket waiting for the table that the plan gives (paid or saved once the table is chosen). */
    public static TicketInfo ticketSP;
    /** The pending order taken back for an update: a table or take-away order, and a delivery order. */
    public static TicketInfo ticket;
    public static TicketInfo ticketLV;
    /** The basket of the caisse kept while the delivery customer is chosen. */
    public static TicketInfo ticketLivraison;
    /** The delivery customer and address chosen (-1 for none), and whether they were chosen. */
    public static int Client_ID = -1;
    public static int Address_ID = -1;
    public static boolean demandeLivraison;
    /** The caisse asks to change an address of the customer rather than to choose a customer. */
    public static boolean changeAddress;
    public static AddressInfo oldAddress;
    public static CustomerInfoExt customer_to_change;

    /** The caisse: "next" lines are "later, to take away" lines (setting commande.plustard). */
    public static boolean ISPLUSTARD;
    /** The caisse: the change is given back on the receipt (setting ticket.rendMonnaie). */
    public static boolean ISRENDMONNAIE;
    /** The address the online statistics are sent to (setting stats.url), and whether it is set. */
    public static String statsUrl;
    public static boolean IS_STATS_ONLINE_ENABLED;

    /** The retail edition ("venteDetail"). */
    public static boolean isVersionRetailSale() {
        return "venteDetail".equals(licence);
    }

    private AppLocal() {
    }
}
