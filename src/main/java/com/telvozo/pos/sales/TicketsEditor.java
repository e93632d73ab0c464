package com.telvozo.pos.sales;

/**
 * A view that edits tickets.
 */
public interface TicketsEditor {
}
