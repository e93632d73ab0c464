package com.telvozo.pos.ticket;

import com.telvozo.data.loader.SerializerRead;

/**
 * The paid orders of one hour of a day (or of one day of a month): how many, and their turnover.
 */
public class HourInfo {

    private int orders;
    private Double turnover;
    private int hour;

    public HourInfo(int orders, double turnover, int hour) {
        this.orders = orders;
        this.turnover = turnover;
        this.hour = hour;
    }

    /** The hour (0-23), or the day of the month. */
    public int getHour() {
        return hour;
    }

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }

    public Double getTurnover() {
        return turnover;
    }

    public void setTurnover(Double turnover) {
        this.turnover = turnover;
    }

    /** Reads the number of orders, their turnover, the hour or day. */
    public static SerializerRead getSerializerRead() {
        return dr -> new HourInfo(dr.getInt(1), dr.getDouble(2), dr.getInt(3));
    }
}
