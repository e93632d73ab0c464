package com.telvozo.pos.ticket;

import com.telvozo.data.loader.SerializerRead;
import java.util.Date;

/**
 * The paid orders of one business day: how many, and their turnover.
 */
public class DayInfo {

    private Date day;
    private int orders;
    private Double turnover;

    public DayInfo(Date day, int orders, Double turnover) {
        this.day = day;
        this.orders = orders;
        this.turnover = turnover;
    }

    /** The day. */
    public Date getDay() {
        return day;
    }

    public int getOrders() {
        return orders;
    }

    public Double getTurnover() {
        return turnover;
    }

    /** Reads the day, the number of orders, their turnover. */
    public static SerializerRead getSerializerRead() {
        // Columns by position: 1 is the day as a timestamp, 2 the number of orders, 3 their
        // turnover.
        return dr -> new DayInfo(dr.getTimestamp(1), dr.getInt(2), dr.getDouble(3));
    }
}
