package com.telvozo.pos.sales;

/**
 * The sales screen's name for logging: the caisse and the payment pop-up log under JPanelTicket.class.
 */
public class JPanelTicket {

    private JPanelTicket() {
    }
}
