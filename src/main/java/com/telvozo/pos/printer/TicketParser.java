package com.telvozo.pos.printer;

import com.telvozo.dao.DataLogicSystem;

/**
 * Turns ticket templates into output for the devices of the till.
 */
public class TicketParser {

    private final DeviceTicket printer;
    private final DataLogicSystem system;

    public TicketParser(DeviceTicket printer, DataLogicSystem system) {
        this.printer = printer;
        this.system = system;
    }
}
