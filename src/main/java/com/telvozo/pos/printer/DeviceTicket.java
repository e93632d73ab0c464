package com.telvozo.pos.printer;

/**
 * The devices of the till besides its printers: the customer display (a stand-in here, see README).
 */
public class DeviceTicket {

    private final DeviceDisplay display = new DisplayStandIn();

    public DeviceDisplay getDeviceDisplay() {
        return display;
    }
}
