package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.IKeyed;
import com.telvozo.data.loader.SerializerRead;

/**
 * A ticket printer (a row of PRINTERS).
 * role: "kitchen", "receipt" or "label"; type: "network" (TCP to ip:port), "usb" (javax.print service
 * printerName) or "serial" (portName at baudRate).
 */
public class PrinterInfo implements IKeyed {

    private int id;
    private String name;
    private String role;
    private String type;
    private String ip;
    private int port;
    private String printerName;
    private String portName;
    private int baudRate;

    public PrinterInfo(int id, String name, String role, String type, String ip, int port,
            String printerName, String portName, int baudRate) {
        this.id = id;
        this.name = name;
        this.role = role;
        this.type = type;
        this.ip = ip;
        this.port = port;
        this.printerName = printerName;
        this.portName = portName;
        this.baudRate = baudRate;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** "network", "usb" or "serial". */
    public String getType() {
        return type;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getPrinterName() {
        return printerName;
    }

    public String getPortName() {
        return portName;
    }

    public int getBaudRate() {
        return baudRate;
    }

    @Override
    public Object getKey() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getEntetOfCSV() {
        return "id, name, role, type, ip, port, printer_name, port_name, baud_rate";
    }

    public String getPrinterAsString() {
        return id + "," + csv(name) + "," + csv(role) + "," + csv(type) + "," + csv(ip) + "," + port
                + "," + csv(printerName) + "," + csv(portName) + "," + baudRate;
    }

    /** A text field of a CSV row: empty when null, quoted when it holds a comma or a quote. */
    private static String csv(String value) {
        if (value == null) {
            return "";
        }
        return value.contains(",") || value.contains("\"") ? "\"" + value.replace("\"", "\"\"") + "\"" : value;
    }

    /** Reads ID, NAME, ROLE, TYPE, IP, PORT, PRINTER_NAME, PORT_NAME, BAUD_RATE of PRINTERS. */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                return new PrinterInfo(
                        dr.getInt(1),
                        dr.getString(2),
                        dr.getString(3),
                        dr.getString(4),
                        dr.getString(5),
                        dr.getInt(6),
                        dr.getString(7),
                        dr.getString(8),
                        dr.getInt(9));
            }
        };
    }
}
