package com.telvozo.pos.forms;

/**
 * The closing of the cash session (Z, grand total, journal, archive): ClotureService logs its errors under this
 * name. The closing itself is done by ClotureService and DataLogicSales.closeCaisse.
 */
public final class JPanelFermeture {

    private JPanelFermeture() {
    }
}
