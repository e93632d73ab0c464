/*
 * Mutable holder for the figures of a closed session's Z, filled only through its setters. It has
 * no reader of its own. The three amounts are stored independently and ttcAmount is never derived:
 * setting HT to 10.0 and tax to 1.0 leaves TTC at 0.0 until setTtcAmount is called.
 */
package com.telvozo.pos.ticket;

import java.util.Date;

/**
 * The Z of a closed cash session (a row of CAISSE_Z): its dates, users, and the amounts without tax (HT),
 * of tax and with tax (TTC) of the sales it closes.
 */
public class CaisseZ {

    /**
     * The session id, kept as a String like CaisseInfo.getId.
     */
    private String caisse;
    private Date dateOpen;
    private Date dateClose;
    /**
     * Users are kept as ids here, whereas CaisseInfo holds the closing user as a UserInfo object.
     */
    private String user_open_id;
    private String user_close_id;
    /**
     * Each amount defaults to 0.0, so a Z whose setters were never called reads as a zero sale.
     */
    private double htAmount;
    private double taxAmount;
    private double ttcAmount;

    public String getCaisse() {
        return caisse;
    }

    public void setCaisse(String caisse) {
        this.caisse = caisse;
    }

    public Date getDateOpen() {
        return dateOpen;
    }

    public void setDateOpen(Date dateOpen) {
        this.dateOpen = dateOpen;
    }

    public Date getDateClose() {
        return dateClose;
    }

    public void setDateClose(Date dateClose) {
        this.dateClose = dateClose;
    }

    public String getUser_open_id() {
        return user_open_id;
    }

    public void setUser_open_id(String user_open_id) {
        this.user_open_id = user_open_id;
    }

    public String getUser_close_id() {
        return user_close_id;
    }

    public void setUser_close_id(String user_close_id) {
        this.user_close_id = user_close_id;
    }

    public double getHtAmount() {
        return htAmount;
    }

    public void setHtAmount(double htAmount) {
        this.htAmount = htAmount;
    }

    public double getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(double taxAmount) {
        this.taxAmount = taxAmount;
    }

    public double getTtcAmount() {
        return ttcAmount;
    }

    public void setTtcAmount(double ttcAmount) {
        this.ttcAmount = ttcAmount;
    }
}
