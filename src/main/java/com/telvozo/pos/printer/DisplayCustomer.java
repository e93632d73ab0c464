/*
 * Sends two text lines plus an order and its lines to the customer display of a DeviceTicket, and
 * clears that display. Each call asks the device for its display again instead of caching it.
 */
package com.telvozo.pos.printer;

import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;

import java.util.List;

public class DisplayCustomer {
     
    private DeviceTicket m_printer;
    
    /** Creates a new instance of DisplayCustomer */
    public DisplayCustomer(DeviceTicket printer) {
        m_printer = printer;
    }
    
    public void display(String line1, String line2, TicketInfo order, List<TicketLineInfo> lines) {
        m_printer.getDeviceDisplay().writeVisor(0, line1, line2, order, lines);
    }
    
    public void clear() {
        m_printer.getDeviceDisplay().clearVisor();
    }

}
