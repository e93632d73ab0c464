package uk.co.gallenix.common;

import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import org.apache.log4j.Logger;

public class Utilities {

    private static final Logger LOGGER = Logger.getLogger(Utilities.class);

    private Utilities() {
    }

    /** Writes the ticket, a line for each of its lines and its total, to the log. */
    public static void printTicket(TicketInfo ticket) {
        LOGGER.info("Ticket " + ticket.getId());
        for (TicketLineInfo line : ticket.getLines()) {
            LOGGER.info(line.printMultiply() + " x " + line.printName() + " " + line.printValue());
        }
        LOGGER.info("Total " + ticket.printTotal());
    }
}
