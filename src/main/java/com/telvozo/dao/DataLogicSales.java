package com.telvozo.dao;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.ticket.UserInfo;
import java.util.Date;
import java.util.UUID;

/**
 * The sales data: cash sessions, tickets, products and stock.
 */
public class DataLogicSales {

    protected Session s;

    public void init(Session s) {
        this.s = s;
    }

    /** The id of the open cash session, or null. */
    public String getOpenCaisse() throws BasicException {
        return (String) s.find("SELECT ID FROM CAISSE WHERE OUVERTE = TRUE", dr -> dr.getString(1));
    }

    /** Opens a cash session for the user; returns its id. */
    public String openCaisse(UserInfo user) throws BasicException {
        String id = UUID.randomUUID().toString();
        s.exec("INSERT INTO CAISSE (ID, DATE_OPEN, USER_OPEN, OUVERTE) VALUES (?, ?, ?, TRUE)",
                id, new Date(), user.getId());
        return id;
    }
}
