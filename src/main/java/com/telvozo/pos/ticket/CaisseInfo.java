/*
 * Holds one cash session as read from the database. getSerializerRead builds it from a result row
 * that gives only its id, opening time and open flag. The closing fields (dateClose, user_close,
 * fond_close) stay null or 0 until their setters are called. The open flag has a setter, so the
 * same object can later be marked closed.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;
import java.util.Date;

/**
 * A cash session (a row of CAISSE): opened at the first login, closed by the closing (Z) with the amount
 * left in the drawer (fond_close).
 */
public class CaisseInfo {

    private String id;
    private Date dateOpen;
    /**
     * True only when the OUVERTE column read by getSerializerRead equals exactly 1; 0, 2 or any
     * other number give false.
     */
    private boolean ouverte;
    private Date dateClose;
    /**
     * Held as a UserInfo object, unlike CaisseZ, which keeps only user ids.
     */
    private UserInfo user_close;
    /**
     * Stays 0.0 until setFond_close is called, so a freshly read session reports an empty drawer.
     */
    private double fond_close;

    public CaisseInfo(String id, Date dateOpen, boolean ouverte) {
        this.id = id;
        this.dateOpen = dateOpen;
        this.ouverte = ouverte;
    }

    public String getId() {
        return id;
    }

    public Date getDateOpen() {
        return dateOpen;
    }

    public boolean isOuverte() {
        return ouverte;
    }

    public void setOuverte(boolean ouverte) {
        this.ouverte = ouverte;
    }

    public Date getDateClose() {
        return dateClose;
    }

    public void setDateClose(Date dateClose) {
        this.dateClose = dateClose;
    }

    public UserInfo getUser_close() {
        return user_close;
    }

    public void setUser_close(UserInfo user_close) {
        this.user_close = user_close;
    }

    public double getFond_close() {
        return fond_close;
    }

    public void setFond_close(double fond_close) {
        this.fond_close = fond_close;
    }

    /** Reads ID, DATE_OPEN, OUVERTE of CAISSE. */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // Columns are read by 1-based position, so the query must select ID, DATE_OPEN,
                // OUVERTE in that order. For example, a row ("12", timestamp, 1) gives an open
                // session "12", and the same row with 0 gives a closed one.
                return new CaisseInfo(
                        dr.getString(1),
                        dr.getTimestamp(2),
                        dr.getInt(3) == 1);
            }
        };
    }
}
