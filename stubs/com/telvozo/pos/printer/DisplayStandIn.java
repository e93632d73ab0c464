/*
 * Stand-in for the customer display (the visor on the till): it writes the two lines it is given to the log.
 */
package com.telvozo.pos.printer;

import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import java.util.List;
import org.apache.log4j.Logger;

public class DisplayStandIn implements DeviceDisplay {

    private static final Logger LOGGER = Logger.getLogger(DisplayStandIn.class);

    @Override
    public void writeVisor(int animation, String line1, String line2, TicketInfo order, List<TicketLineInfo> lines) {
        LOGGER.info("Afficheur client : " + line1 + " | " + line2);
    }

    @Override
    public void clearVisor() {
        LOGGER.info("Afficheur client : effacé");
    }
}
