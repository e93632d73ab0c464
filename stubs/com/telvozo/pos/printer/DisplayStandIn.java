/*
 * Stand-in for the customer display (the visor on the till): it writes the two lines it is given to the log.
 */
package com.telvozo.pos.printer;

import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DisplayStandIn implements DeviceDisplay {

    @Override
    public void writeVisor(int animation, String line1, String line2, TicketInfo order, List<TicketLineInfo> lines) {
        Logger.getLogger(DisplayStandIn.class.getName()).log(Level.INFO, "Afficheur client : " + line1 + " | " + line2);
    }

    @Override
    public void clearVisor() {
        Logger.getLogger(DisplayStandIn.class.getName()).log(Level.INFO, "Afficheur client : effacé");
    }
}
