package com.telvozo.pos.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * An event of the journal of events (JET): its code (170: closing of the cash session), label, operator,
 * detail, time (ms) and amount.
 */
public class Event {

    private final int code;
    private final String label;
    private final String operator;
    private final String detail;
    private final long time;
    private final String amount;

    public Event(int code, String label, String operator, String detail, long time, String amount) {
        this.code = code;
        this.label = label;
        this.operator = operator;
        this.detail = detail;
        this.time = time;
        this.amount = amount;
    }

    /** The line of the journal: code,label,operator,detail,date,amount. */
    @Override
    public String toString() {
        return code + "," + label + "," + operator + "," + detail + ","
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)) + "," + amount;
    }
}
