package com.telvozo.pos.printer;

/**
 * The ticket devices of the till (printers, customer display).
 */
public class DeviceTicket {
}
