package com.telvozo.dao;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.ticket.TicketInfo;
import java.util.List;

/**
 * The orders of the call centre.
 */
public class DataLogicOrder {

    protected Session s;

    public void init(Session s) {
        this.s = s;
    }

    /** The pending orders saved on a call-centre client caisse (SERVEUR false), oldest first; lines left empty. */
    @SuppressWarnings("unchecked")
    public List<TicketInfo> loadTicketCallCenter() throws BasicException {
        return (List<TicketInfo>) (List<?>) s.list(DataLogicSales.TICKET_SELECT
                + " WHERE T.STATUS = ? AND T.SERVEUR = FALSE ORDER BY T.DATE_TICKET", TicketInfo.getSerializerRead(),
                TicketInfo.STATUS_PENDING);
    }
}
