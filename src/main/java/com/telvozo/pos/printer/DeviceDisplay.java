package com.telvozo.pos.printer;

import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import java.util.List;

/**
 * The customer display: two lines of text (and the order they are about).
 */
public interface DeviceDisplay {

    void writeVisor(int animation, String line1, String line2, TicketInfo order, List<TicketLineInfo> lines);

    void clearVisor();
}
