/*
 * Lists the till's users from PEOPLE, through a Session that init must set first.
 */
package com.telvozo.pos.admin;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.AppUser;
import java.util.List;

/**
 * The users of the till.
 */
public class DataLogicAdmin {

    protected Session s;

    public void init(Session s) {
        this.s = s;
    }

    @SuppressWarnings("unchecked")
    public List<AppUser> getPeople() throws BasicException {
        // Columns 1 to 3 (ID, NAME, ROLE) are all read as strings and passed to AppUser in that
        // order.
        return (List<AppUser>) (List<?>) s.list("SELECT ID, NAME, ROLE FROM PEOPLE ORDER BY ID",
                dr -> new AppUser(dr.getString(1), dr.getString(2), dr.getString(3)));
    }
}
