/*
 * print takes the ticket's bytes, or the labels' when the action has no ticket, and tries the
 * transports in the order network, USB, serial. A send that throws IOException or PrintException
 * is logged, shown in a notification when a screen is present, and ends print before the counter
 * step. Only after a send that returned does print look at the shared Decreaser, and it runs it
 * only when the action's ticket id equals the counter's document id.
 */
package com.telvozo.pos.printer;

import com.telvozo.basic.BasicException;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import java.awt.GraphicsEnvironment;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.print.DocFlavor;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.swing.JFrame;

/**
 * Sends a document to its printer: a network printer by TCP to its address ("ip" or "ip:port", port 9100 by
 * default), a USB printer through javax.print by its name, a serial printer by writing to its port.
 * Once the document reached the printer, the print counter armed for it (Decreaser, same document id) counts it;
 * when it did not, the user is told and nothing is counted.
 */
class Printer {

    /**
     * Time in milliseconds allowed to open the TCP connection to a network printer; it does not
     * limit the write.
     */
    private static final int TIMEOUT = 3000;

    static void print(ActionPrint action) {
        byte[] data = action.getTicket() != null ? action.getTicket().getBytes() : action.getLabels().getBytes();
        try {
            if (action.isReseauPrinter()) {
                sendNetwork(action.getPrinterIP(), data);
            } else if (action.isUsbPrinter()) {
                sendUsb(action.getPrinterName(), data);
            } else if (action.isSerialPrinter()) {
                try (OutputStream out = new FileOutputStream(action.getPortName())) {
                    out.write(data);
                }
            } else {
                // An action with no transport flag set is handled like a failed send: logged and
                // notified, and nothing is counted.
                throw new IOException("Type d'imprimante inconnu");
            }
        } catch (IOException | PrintException e) {
            Logger.getLogger(Printer.class.getName()).log(Level.SEVERE, action.getErrMsg(), e);
            // The notification needs a screen, so in a headless run the failure is only logged.
            if (!GraphicsEnvironment.isHeadless()) {
                new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, action.getErrMsg(), 1500, NPosition.CENTER);
            }
            return;
        }
        Decreaser decreaser = Decreaser.getInstance();
        // A document sent with no ticket id (delivery ticket, credit note, drawer, labels) never
        // triggers the counter.
        if (decreaser != null && action.getIdentifiantTicket() != null
                && action.getIdentifiantTicket().equals(decreaser.getIdDocument())) {
            try {
                // A counter that fails is only logged; the document is already printed, so the
                // failure is not shown to the user.
                decreaser.execute();
            } catch (BasicException e) {
                Logger.getLogger(Printer.class.getName()).log(Level.SEVERE,
                        "Impossible de compter l'impression de " + action.getIdentifiantTicket(), e);
            }
        }
    }

    private static void sendNetwork(String address, byte[] data) throws IOException {
        int colon = address.lastIndexOf(':');
        String host = colon < 0 ? address : address.substring(0, colon);
        int port = colon < 0 ? 9100 : Integer.parseInt(address.substring(colon + 1));
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), TIMEOUT);
            OutputStream out = socket.getOutputStream();
            out.write(data);
            out.flush();
        }
    }

    private static void sendUsb(String name, byte[] data) throws IOException, PrintException {
        // The printer name must equal the service name exactly; the first matching service gets
        // the job.
        for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
            if (service.getName().equals(name)) {
                service.createPrintJob().print(new SimpleDoc(data, DocFlavor.BYTE_ARRAY.AUTOSENSE, null), null);
                return;
            }
        }
        // No matching service is reported as an IOException, so print handles it like any other
        // failed send.
        throw new IOException("Imprimante introuvable : " + name);
    }
}
