package com.telvozo.pos.ticket;

import com.telvozo.data.loader.SerializerRead;
import java.util.Date;

/**
 * The paid orders of one business day: how many, and their turnover.
 */
public class DayInfo {

    private Date hour;
    private int orders;
    private Double turnover;

    public DayInfo(Date hour, int orders, Double turnover) {
        this.hour = hour;
        this.orders = orders;
        this.turnover = turnover;
    }

    /** The day. */
    public Date getHour() {
        return hour;
    }

    public int getOrders() {
        return orders;
    }

    public Double getTurnover() {
        return turnover;
    }

    /** Reads the day, the number of orders, their turnover. */
    public static SerializerRead getSerializerRead() {
        return dr -> new DayInfo(dr.getTimestamp(1), dr.getInt(2), dr.getDouble(3));
    }
}
