package com.telvozo.pos.forms;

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

    private AppLocal() {
    }
}
