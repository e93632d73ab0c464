package com.telvozo.dao;

import com.telvozo.data.loader.Session;

/**
 * The system data (the resources that the ticket parser reads).
 */
public class DataLogicSystem {

    protected Session s;

    public void init(Session s) {
        this.s = s;
    }
}
