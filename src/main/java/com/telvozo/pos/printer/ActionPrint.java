/*
 * Carries one print job to Printer.print, which receives the whole object through execute. A job
 * holds either a ticket or a label document. It also holds the target printer's address and name,
 * flags for the USB, serial and network connection kinds, and an error title and message. Each
 * constructor fills one of ticket or labels and sets the other to null. Port name, baud rate and
 * ticket identifier are not set by either constructor, so callers that need them must use the
 * setters before execute. The three connection flags are independent booleans, and nothing here
 * keeps more than one of them from being true.
 */
package com.telvozo.pos.printer;

class ActionPrint {
    private Ticket ticket;
    private boolean serialPrinter;
    private boolean reseauPrinter;
    private String printerIP;
    private String printerName;
    private LabelDocument labels;
    private boolean usbPrinter;
    private String errTitle;
    private String errMsg;
    private String portName;
    /**
     * Stays zero until setBaudRate is called.
     */
    private int baudRate;
    /**
     * Stays null unless setIdentifiantTicket is called.
     */
    private String identifiantTicket;

    /**
     * Builds a ticket job, so labels is forced to null.
     */
    ActionPrint(String printerIP, String printerName, boolean usbPrinter, boolean serialPrinter, boolean reseauPrinter, Ticket ticket, String errTitle, String errMsg) {
        this.serialPrinter = serialPrinter;
        this.printerIP = printerIP;
        this.printerName = printerName;
        this.labels = null;
        this.ticket = ticket;
        this.usbPrinter = usbPrinter;
        this.reseauPrinter = reseauPrinter;
        this.errTitle = errTitle;
        this.errMsg = errMsg;
    }

    /**
     * Builds a label job, so ticket is forced to null; same argument order as the ticket
     * constructor otherwise.
     */
    ActionPrint(String printerIP, String printerName, boolean usbPrinter, boolean serialPrinter, boolean reseauPrinter, LabelDocument labels, String errTitle, String errMsg) {
        this.serialPrinter = serialPrinter;
        this.printerIP = printerIP;
        this.printerName = printerName;
        this.ticket = null;
        this.labels = labels;
        this.usbPrinter = usbPrinter;
        this.reseauPrinter = reseauPrinter;
        this.errTitle = errTitle;
        this.errMsg = errMsg;
    }

    public Ticket getTicket() {
        return ticket;
    }
    public void setTicket(Ticket ticket) {
        this.ticket = ticket;
    }

    public boolean isSerialPrinter() {
        return serialPrinter;
    }

    public void setSerialPrinter(boolean serialPrinter) {
        this.serialPrinter = serialPrinter;
    }

    public boolean isReseauPrinter() {
        return reseauPrinter;
    }

    public void setReseauPrinter(boolean reseauPrinter) {
        this.reseauPrinter = reseauPrinter;
    }

    public String getPrinterIP() {
        return printerIP;
    }

    public void setPrinterIP(String printerIP) {
        this.printerIP = printerIP;
    }

    public String getPrinterName() {
        return printerName;
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    public LabelDocument getLabels() {
        return labels;
    }

    public void setLabels(LabelDocument labels) {
        this.labels = labels;
    }

    public boolean isUsbPrinter() {
        return usbPrinter;
    }

    public void setUsbPrinter(boolean usbPrinter) {
        this.usbPrinter = usbPrinter;
    }

    public String getErrTitle() {
        return errTitle;
    }

    public void setErrTitle(String errTitle) {
        this.errTitle = errTitle;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getPortName() {
        return portName;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    /**
     * Printer.print reads this object's current fields, so any setter must be called before this
     * point to take effect.
     */
    void execute() {
        Printer.print(this);
    }

    public String getIdentifiantTicket() {
        return identifiantTicket;
    }

    public void setIdentifiantTicket(String identifiantTicket) {
        this.identifiantTicket = identifiantTicket;
    }

    
}
