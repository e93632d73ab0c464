package com.telvozo.pos.forms;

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
    public static com.telvozo.pos.ticket.TicketInfo ticketBorne;

    private AppLocal() {
    }
}
