/*
 * Lays out each document as a Ticket, line by line, and hands it through an ActionPrint whose
 * flags come from the printer's type. The static app, set once by init, is shared by all
 * instances: before init, reading the database throws BasicException and every setting reads as
 * false. Receipt-printer documents go to the printer with role "receipt", kitchen tickets are
 * built once per given printer from the lines whose product or menu products use that printer, and
 * labels are grouped by each line's label printer. Database failures are logged and the document
 * is skipped or printed with what was read; only printLabel declares exceptions to its caller.
 */
package com.telvozo.pos.printer;

import com.itextpdf.text.DocumentException;
import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.format.Formats;
import com.telvozo.pos.customers.CustomerInfoExt;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.ticket.AddressInfo;
import com.telvozo.pos.ticket.EnteteInfo;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.LivreurInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lays out the printed documents and hands each to its printer: the receipt, the delivery ticket, the credit
 * note and the drawer command to the receipt printer (role "receipt"), each kitchen line to its product's
 * printer, the labels to the label printers of the products.
 */
public class PrinterHelper {

    /**
     * Shared by every PrinterHelper; set by init and read by dlSales and setting.
     */
    private static AppView app;

    /**
     * Set by printCaisseTickets on this instance, even when the print then fails; 0 until a
     * receipt was laid out.
     */
    private int nombreLignes;

    /** Joins the printing to the application (its database and settings); JRootApp calls it at start. */
    public static void init(AppView appView) {
        app = appView;
    }

    /**
     * Asks the application for its DataLogicSales on each call, which getBean returns from its
     * cache.
     */
    private static DataLogicSales dlSales() throws BasicException {
        if (app == null) {
            throw new BasicException("Printing is not joined to the application");
        }
        return (DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales");
    }

    /**
     * True only when the property is exactly "yes"; a missing property or an app not joined yet
     * gives false.
     */
    private static boolean setting(String key) {
        return app != null && "yes".equals(app.getProperties().getProperty(key));
    }

    // ---- the receipt printer's documents ----

    /** The customer receipt; once it reached the printer, the print counter armed for the ticket counts it. */
    public void printCaisseTickets(int numeroOrder, TicketInfo ticket, EnteteInfo entete) {
        Ticket doc = new Ticket();
        header(doc, entete);
        doc.columns("Ticket n\u00b0 " + numeroOrder, date(ticket.getDate()));
        orderInfo(doc, ticket);
        if (ticket.getUser() != null) {
            doc.text("Serveur : " + ticket.getUser().getName());
        }
        // A header with a print count above 0 marks the receipt as a duplicate with its number.
        if (entete != null && entete.getNbrPrint() > 0) {
            doc.bold("DUPLICATA n\u00b0 " + entete.getNbrPrint());
        }
        doc.separator();
        // The count skips the "next course" markers, so it is the number of real order lines.
        nombreLignes = lines(doc, ticket);
        totals(doc, ticket);
        taxes(doc, ticket);
        double change = 0.0;
        for (PaymentInfo payment : ticket.getPayments()) {
            // The larger of paid and tendered is shown: cash paid 18.50 with 20.00 handed over
            // shows 20.00, and its change of 1.50 is added to the total change.
            doc.columns(payment.getName(), money(Math.max(payment.getPaid(), payment.getTendered())));
            change += payment.getChange();
        }
        // The change line appears only when the summed change of all payments is above zero.
        if (change > 0) {
            doc.columns("Rendu", money(change));
        }
        footer(doc, entete);
        // Passing the ticket id lets the print counter armed for this ticket count the receipt
        // once it reached the printer.
        toReceiptPrinter(doc, ticket.getId(), "L'impression du ticket a \u00e9chou\u00e9.");
    }

    /** The invoice of a paid ticket, made out to the customer; once it reached the printer, the invoice count armed for the ticket counts it. */
    public void printFacture(TicketInfo ticket, String customerName, EnteteInfo entete) {
        Ticket doc = new Ticket();
        header(doc, entete);
        doc.reverse("FACTURE");
        // Unlike the receipt, the invoice carries the customer's name and no payments section.
        doc.columns("Facture n\u00b0 " + ticket.getNumero_order(), date(ticket.getDate()));
        doc.text("Client : " + customerName);
        orderInfo(doc, ticket);
        doc.separator();
        lines(doc, ticket);
        totals(doc, ticket);
        taxes(doc, ticket);
        footer(doc, entete);
        toReceiptPrinter(doc, ticket.getId(), "L'impression de la facture a \u00e9chou\u00e9.");
    }

    /** The ticket that goes with a delivery: where, who delivers, when, how it is paid, and the order. */
    public void printLivraisonTickets(int numeroOrder, TicketInfo ticket, AddressInfo address, LivreurInfo livreur,
            String note, EnteteInfo entete) {
        Ticket doc = new Ticket();
        header(doc, entete);
        doc.reverse("LIVRAISON");
        doc.columns("Commande n\u00b0 " + numeroOrder, date(ticket.getDate()));
        CustomerInfoExt customer = ticket.getCustomer();
        if (customer != null) {
            doc.bold(customer.getName());
            doc.text(join(" / ", customer.getPhone(), customer.getPhone2()));
        }
        if (address != null) {
            // join and label drop the missing parts: a building "A" and a floor "3" with no stairs
            // or door give "Bât. A, Étage 3".
            doc.text(join(" ", address.getNumber(), address.getAddress()));
            doc.text(join(", ", label("B\u00e2t. ", address.getBuilding()), label("Esc. ", address.getStairs()),
                    label("\u00c9tage ", address.getFloor()), label("Porte ", address.getDoor())));
            doc.text(join(", ", label("Digicode ", address.getDigicode()), label("Interphone ", address.getIntercom())));
            doc.text(join(" ", address.getZipCode(), address.getCity()));
            doc.text(address.getComment());
        }
        if (livreur != null) {
            doc.text("Livreur : " + livreur.getName());
        }
        doc.text(label("Heure de livraison : ", ticket.getTempsLv()));
        doc.text(label("Paiement : ", ticket.getModePayment()));
        doc.text(note);
        doc.separator();
        lines(doc, ticket);
        totals(doc, ticket);
        footer(doc, entete);
        // A null id: the delivery ticket is never counted by the print counter.
        toReceiptPrinter(doc, null, "L'impression du ticket de livraison a \u00e9chou\u00e9.");
    }

    /** A credit note for the change due on a meal-voucher payment. */
    public void printAvoir(double change, EnteteInfo entete) {
        // With no header given, the default header is read; if that read fails, entete stays null
        // and the note is printed with no shop details.
        if (entete == null) {
            try {
                entete = dlSales().getEnteteByTicket(null);
            } catch (BasicException e) {
                Logger.getLogger(PrinterHelper.class.getName()).log(Level.SEVERE,
                        "Impossible de lire l'en-t\u00eate", e);
            }
        }
        Ticket doc = new Ticket();
        header(doc, entete);
        doc.reverse("AVOIR");
        doc.text(date(new Date()));
        // The amount line is laid out on half the width and printed big, as for the total of the
        // receipt.
        doc.big(Ticket.columns("Montant", money(change), Ticket.WIDTH / 2));
        doc.text("\u00c0 valoir sur une prochaine commande");
        toReceiptPrinter(doc, null, "L'impression de l'avoir a \u00e9chou\u00e9.");
    }

    public void openCashDrawer() {
        // The drawer command is sent as a document of its own to the receipt printer, with no
        // ticket id so it is never counted.
        toReceiptPrinter(Ticket.drawerCommand(), null, "L'ouverture du tiroir a \u00e9chou\u00e9.");
    }

    /** The number of order lines on the last receipt printed. */
    public int getNombreLignesInCammande() {
        return nombreLignes;
    }

    // ---- kitchen tickets ----

    /** For each printer, the lines (and "next" separators) of the order that go to it. */
    public void printKitchenTickets(TicketInfo ticket, String type, List<PrinterInfo> printers,
            List<TicketLineInfo> lines, boolean displayQuantity, boolean printFond, boolean isSeparate) {
        // One document per printer; it is sent only when at least one line landed on it, so a
        // printer with nothing to make gets no ticket.
        for (PrinterInfo printer : printers) {
            Ticket doc = kitchenHeader(printer, ticket, type, printFond);
            boolean any = false;
            boolean next = false;
            for (TicketLineInfo line : lines) {
                // A "next" line prints nothing itself; it marks that the next line printed on this
                // printer starts a new course. Lines A, next, B give A, SUITE, B, while a marker
                // with no later line for this printer prints no separator.
                if (line.isNext()) {
                    next = true;
                    continue;
                }
                List<String> text = kitchenLine(line, printer.getId(), displayQuantity, isSeparate, "");
                if (!text.isEmpty()) {
                    any = true;
                    next = separateNext(doc, next);
                    write(doc, text);
                }
            }
            if (any) {
                toPrinter(printer, doc, null, "L'impression en " + printer.getName() + " a \u00e9chou\u00e9.");
            }
        }
    }

    /** Every product line of the order to its printer (the lines' and menu products' printers). */
    public void printKitchenTicketsAllProduct(TicketInfo ticket, boolean displayQuantity, boolean printFond,
            boolean isSeparate) {
        List<PrinterInfo> printers = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        for (TicketLineInfo line : ticket.getLines()) {
            // Both the line's own printer and the printers of its menu products are collected.
            ids.add(line.getPrinterID());
            for (ProductTicket product : line.getListProducts()) {
                ids.add(product.getPrinterID());
            }
        }
        try {
            for (int id : ids) {
                // -1 stands for no printer in this code, and a printer already in the list is not
                // read again.
                if (id != -1 && printers.stream().noneMatch(p -> p.getId() == id)) {
                    PrinterInfo printer = dlSales().getPrinterByID(id);
                    // An id with no printer in the database is skipped.
                    if (printer != null) {
                        printers.add(printer);
                    }
                }
            }
        } catch (BasicException e) {
            // If reading fails midway, the printers found so far still get their tickets.
            Logger.getLogger(PrinterHelper.class.getName()).log(Level.SEVERE,
                    "Impossible de lire les imprimantes de cuisine", e);
        }
        printKitchenTickets(ticket, ticket.getType(), printers, ticket.getLines(), displayQuantity, printFond,
                isSeparate);
    }

    /** The kitchen ticket of an updated order: lines added or changed, and lines taken off. */
    public void printKitchenTicketsMAJ1(TicketInfo ticket, String type, List<PrinterInfo> printers,
            List<TicketLineInfo> toSend, List<TicketLineInfo> deletedLines, boolean printFond, boolean isSeparate) {
        for (PrinterInfo printer : printers) {
            Ticket doc = kitchenHeader(printer, ticket, type, printFond);
            // Every ticket of an update carries this heading, whether or not anything goes to this
            // printer.
            doc.big("MODIFICATION");
            boolean any = false;
            boolean next = false;
            for (TicketLineInfo line : toSend) {
                if (line.isNext()) {
                    next = true;
                    continue;
                }
                List<String> text;
                // A changed menu lists its products added, changed and cancelled; any other line
                // gets one prefix for the whole line, MODIF when it was updated, else AJOUT.
                if ("update".equals(line.getTypeUpdate()) && line.isMenu()) {
                    text = menuUpdate(line, printer.getId(), isSeparate);
                } else {
                    text = kitchenLine(line, printer.getId(), true, isSeparate,
                            "update".equals(line.getTypeUpdate()) ? "MODIF " : "AJOUT ");
                }
                if (!text.isEmpty()) {
                    any = true;
                    next = separateNext(doc, next);
                    write(doc, text);
                }
            }
            for (TicketLineInfo line : deletedLines) {
                // Cancelled lines print only their first text line, their name, with no options,
                // and they don't take part in the "next course" separators.
                List<String> text = kitchenLine(line, printer.getId(), true, false, "ANNULE ");
                if (!text.isEmpty()) {
                    any = true;
                    doc.bold(text.get(0));
                }
            }
            if (any) {
                toPrinter(printer, doc, null, "L'impression en " + printer.getName() + " a \u00e9chou\u00e9.");
            }
        }
    }

    // ---- labels ----

    /** One label for each unit of each line whose product has a label printer, on that printer. */
    public void printLabel(TicketInfo ticket, String status, List<PrinterInfo> printers)
            throws IOException, DocumentException {
        for (PrinterInfo printer : printers) {
            // One document per label printer; label.autocutter decides whether each label is cut
            // or only the last one.
            LabelDocument labels = new LabelDocument(setting("label.autocutter"));
            for (TicketLineInfo line : ticket.getLines()) {
                // Only the lines whose label printer is this printer; the "next course" markers
                // have none.
                if (line.isNext() || line.getPrinterLabel() != printer.getId()) {
                    continue;
                }
                // One label per whole unit, and at least one: a quantity of 2.5 gives 2 labels and
                // 0.5 gives 1.
                for (int i = 0; i < Math.max(1, (int) line.getMultiply()); i++) {
                    Ticket label = labels.addLabel();
                    label.bold(join("  ", "N\u00b0 " + ticket.getNumero_order(), ticket.getType()));
                    label.big(name(line));
                    for (OptionItemOrder option : line.getListSupplements()) {
                        label.text("+ " + option(option));
                    }
                    for (ItemOrderInfo ingredient : line.getListIngredients()) {
                        label.text("SANS " + ingredient.getNameSupplement());
                    }
                    // The full ingredient list is printed only when the setting
                    // label.printIngredient is "yes" and the line has ingredients.
                    if (setting("label.printIngredient") && !line.getListIngredientsIN().isEmpty()) {
                        label.text("Ingr\u00e9dients : " + join(", ", line.getListIngredientsIN().stream()
                                .map(Object::toString).toArray(String[]::new)));
                    }
                    label.columns(status, date(ticket.getDate()));
                }
            }
            // A printer with no matching line gets nothing.
            if (!labels.isEmpty()) {
                // Labels have no ticket id, so they are never counted.
                ActionPrint action = new ActionPrint(address(printer), printer.getPrinterName(),
                        "usb".equals(printer.getType()), "serial".equals(printer.getType()),
                        "network".equals(printer.getType()), labels, "Impression",
                        "L'impression de l'etiquette a \u00e9chou\u00e9.");
                send(action, printer);
            }
        }
    }

    // ---- layout ----

    private static void header(Ticket doc, EnteteInfo entete) {
        // Without a header only the separator is printed; empty fields print as empty lines
        // through label.
        if (entete != null) {
            doc.center(entete.getName(), true);
            doc.center(entete.getAddress(), false);
            doc.center(entete.getCity(), false);
            doc.center(label("T\u00e9l : ", entete.getPhone()), false);
            doc.center(label("SIRET : ", entete.getSiret()), false);
            doc.center(label("TVA : ", entete.getTvaIntra()), false);
        }
        doc.separator();
    }

    private static void footer(Ticket doc, EnteteInfo entete) {
        doc.separator();
        if (entete != null) {
            doc.center(entete.getFooter(), false);
        }
    }

    /** The type, table and buzzer of the order. */
    private static void orderInfo(Ticket doc, TicketInfo ticket) {
        // The table and the buzzer appear only when present; a buzzer number of 0 or below counts
        // as none.
        doc.text(join("   ", ticket.getType(), ticket.getTable() == null ? null : "Table " + ticket.getTable().getNumber(),
                ticket.getBipper() > 0 ? "Bipper " + ticket.getBipper() : null));
    }

    /** The order lines with their values; returns how many there are. */
    private static int lines(Ticket doc, TicketInfo ticket) {
        int count = 0;
        for (TicketLineInfo line : ticket.getLines()) {
            if (line.isNext()) {
                continue;
            }
            count++;
            doc.columns(line.printMultiply() + " x " + name(line), line.printValue());
            // A line discount is shown as a negative amount under its line, with its label when it
            // has one.
            if (line.getDiscount() != 0) {
                doc.columns(join(" ", "   Remise", line.getLabelDiscount()), money(-line.getDiscount()));
            }
            for (ProductTicket product : line.getListProducts()) {
                doc.text("   " + product.getNameProduct());
            }
            for (OptionItemOrder option : line.getListSupplements()) {
                doc.text("   + " + option(option));
            }
        }
        doc.separator();
        return count;
    }

    private static void totals(Ticket doc, TicketInfo ticket) {
        // Subtotal and discount appear only when a global discount makes the total differ from the
        // sum of the lines.
        if (ticket.getTotal() != ticket.getSumTotal()) {
            doc.columns("Sous-total", money(ticket.getSumTotal()));
            doc.columns("Remise", ticket.printDiscount());
        }
        doc.big(Ticket.columns("TOTAL TTC", ticket.printTotal(), Ticket.WIDTH / 2));
    }

    /** Per VAT rate: the amounts without tax, the tax and with tax (after the global discount). */
    private static void taxes(Ticket doc, TicketInfo ticket) {
        // A TreeMap, so the rates are printed from lowest to highest; the "next course" markers
        // carry no amount and are skipped.
        Map<Double, Double> byRate = new TreeMap<>();
        for (TicketLineInfo line : ticket.getLines()) {
            if (!line.isNext()) {
                byRate.merge(line.getTaxRate(), line.getPriceAfterDiscount(), Double::sum);
            }
        }
        // share spreads the global discount over the rates; a sum of 0 gives share 1, which avoids
        // dividing by zero.
        double share = ticket.getSumTotal() == 0 ? 1.0 : ticket.getTotal() / ticket.getSumTotal();
        doc.separator();
        doc.text(taxColumns("Taux", "HT", "TVA", "TTC"));
        for (Map.Entry<Double, Double> rate : byRate.entrySet()) {
            // For a 0.10 rate with 22.00 of lines and a total of 20.00 out of 22.00, ttc is 20.00
            // and ht is round(20 / 1.1) = 18.18; the tax is taken as ttc - ht = 1.82, so the three
            // columns always add up.
            double ttc = Math.round(rate.getValue() * share * 100.0) / 100.0;
            double ht = Math.round(ttc / (1.0 + rate.getKey()) * 100.0) / 100.0;
            doc.text(taxColumns(Formats.DOUBLE.formatValue(rate.getKey() * 100.0) + " %", money(ht),
                    money(ttc - ht), money(ttc)));
        }
        doc.separator();
    }

    private static String taxColumns(String rate, String ht, String tax, String ttc) {
        // A left-aligned rate of 9 characters and three right-aligned amounts of 11 each, 42
        // characters in all.
        return String.format("%-9s%11s%11s%11s", rate, ht, tax, ttc);
    }

    private static Ticket kitchenHeader(PrinterInfo printer, TicketInfo ticket, String type, boolean printFond) {
        Ticket doc = new Ticket();
        // The printer's name at the top tells the kitchen which station the ticket is for.
        doc.center(printer.getName().toUpperCase(), true);
        doc.big("Commande n\u00b0 " + ticket.getNumero_order());
        // printFond prints the order type in reverse video; otherwise it is printed big.
        if (printFond) {
            doc.reverse(type);
        } else {
            doc.big(type);
        }
        doc.text(join("   ", ticket.getTable() == null ? null : "Table " + ticket.getTable().getNumber(),
                ticket.getBipper() > 0 ? "Bipper " + ticket.getBipper() : null));
        // The time printed is the time of printing, not the date of the order.
        doc.text(date(new Date()));
        doc.separator();
        return doc;
    }

    /** Prints the "next course" separator when one came before this line; returns false (no separator pending). */
    private static boolean separateNext(Ticket doc, boolean next) {
        if (next) {
            doc.center("------- SUITE -------", true);
        }
        // Always false, so the caller's pending flag is cleared once a line is written.
        return false;
    }

    /**
     * The text of a line for the kitchen printer printerId: nothing when none of it goes there. A menu shows
     * its products of that printer, each with its supplements and the ingredients taken out.
     */
    private static List<String> kitchenLine(TicketLineInfo line, int printerId, boolean displayQuantity,
            boolean isSeparate, String prefix) {
        List<String> text = new ArrayList<>();
        // The quantity is left out when displayQuantity is false.
        String quantity = displayQuantity ? line.printMultiply() + " x " : "";
        if (!line.isMenu()) {
            if (line.getPrinterID() == printerId) {
                text.add(prefix + quantity + name(line));
                // An ordinary line goes only to its own printer, with all its supplements and
                // ingredients taken out (-1 means all of them).
                options(text, line, -1, -1, isSeparate, "   ");
            }
        } else {
            List<String> products = new ArrayList<>();
            for (ProductTicket product : line.getListProducts()) {
                if (product.getPrinterID() == printerId) {
                    products.add("  > " + product.getNumberProduct() + " " + product.getNameProduct());
                    // A menu product is listed only on its own printer, with the options chosen
                    // for that product.
                    options(products, line, product.getIdCarte(), product.getIdProduct(), isSeparate, "      ");
                }
            }
            // The menu's name prints wherever one of its products goes, or on the menu line's own
            // printer, even with no product there.
            if (!products.isEmpty() || line.getPrinterID() == printerId) {
                text.add(prefix + quantity + name(line));
                text.addAll(products);
            }
        }
        // The note is added only when something of the line goes to this printer.
        if (!text.isEmpty() && line.getNote() != null && !line.getNote().isEmpty()) {
            text.add("   Note : " + line.getNote());
        }
        return text;
    }

    /** A menu line changed: its products added, changed and taken off that go to the printer. */
    private static List<String> menuUpdate(TicketLineInfo line, int printerId, boolean isSeparate) {
        List<String> text = new ArrayList<>();
        // The marks line up with the lists below: new, changed, cancelled.
        String[] marks = {"  + AJOUT ", "  > MODIF ", "  - ANNULE "};
        List<List<ProductTicket>> lists = List.of(line.getListNew(), line.getListUpdate(), line.getListDelete());
        for (int i = 0; i < marks.length; i++) {
            for (ProductTicket product : lists.get(i)) {
                if (product.getPrinterID() == printerId) {
                    text.add(marks[i] + product.getNumberProduct() + " " + product.getNameProduct());
                    // Options are listed for added and changed products only, not for cancelled
                    // ones.
                    if (i < 2) {
                        options(text, line, product.getIdCarte(), product.getIdProduct(), isSeparate, "      ");
                    }
                }
            }
        }
        if (!text.isEmpty() || line.getPrinterID() == printerId) {
            // The menu's name heads the list, so write prints it in bold above the products.
            text.add(0, "MODIF " + line.printMultiply() + " x " + name(line));
        }
        return text;
    }

    /**
     * The supplements and the ingredients taken out of the line (of the menu product idCarte/idProduct, or all
     * when idProduct is -1): one a line when isSeparate, else each kind on one line.
     */
    private static void options(List<String> text, TicketLineInfo line, int idCarte, int idProduct,
            boolean isSeparate, String indent) {
        List<String> added = new ArrayList<>();
        for (OptionItemOrder option : line.getListSupplements()) {
            // A menu product's options are matched on both its product id and its menu entry id.
            if (idProduct == -1 || (option.getIdProduct() == idProduct && option.getIdCarte() == idCarte)) {
                added.add(option(option));
            }
        }
        List<String> removed = new ArrayList<>();
        for (ItemOrderInfo ingredient : line.getListIngredients()) {
            if (idProduct == -1 || (ingredient.getIdProduct() == idProduct && ingredient.getIdCarte() == idCarte)) {
                removed.add(ingredient.getNameSupplement());
            }
        }
        // With supplements cheese and bacon, isSeparate prints "+ cheese" and "+ bacon" on two
        // lines; otherwise it prints "+ cheese, bacon" on one.
        if (isSeparate) {
            added.forEach(a -> text.add(indent + "+ " + a));
            removed.forEach(r -> text.add(indent + "SANS " + r));
        } else {
            if (!added.isEmpty()) {
                text.add(indent + "+ " + String.join(", ", added));
            }
            if (!removed.isEmpty()) {
                text.add(indent + "SANS " + String.join(", ", removed));
            }
        }
    }

    /** The supplement, with how many times it was taken when more than once. */
    private static String option(OptionItemOrder option) {
        // A count of 2 gives "2 cheese"; a count of 1 or less gives "cheese".
        return (option.getNumberOption() > 1 ? option.getNumberOption() + " " : "") + option.getNameSupplement();
    }

    /**
     * The first entry, the line's name, is printed bold and the rest as plain text; callers pass
     * only non-empty lists.
     */
    private static void write(Ticket doc, List<String> text) {
        doc.bold(text.get(0));
        for (String line : text.subList(1, text.size())) {
            doc.text(line);
        }
    }

    private static String name(TicketLineInfo line) {
        // The size is added in brackets when the line has one.
        return line.getSizeProduct() == null ? line.printName() : line.printName() + " (" + line.getSizeProduct() + ")";
    }

    private static String money(double value) {
        return Formats.CURRENCY.formatValue(value);
    }

    private static String date(Date date) {
        // A missing date is printed as the current time.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(date == null ? new Date() : date);
    }

    /** prefix + value, or "" when there is no value. */
    private static String label(String prefix, String value) {
        return value == null || value.isEmpty() ? "" : prefix + value;
    }

    /** The values that are there, joined by the separator. */
    private static String join(String separator, String... values) {
        // Empty and null values are dropped: join(" / ", "0601", null) gives "0601", and nothing
        // at all gives "".
        List<String> present = new ArrayList<>();
        for (String value : values) {
            if (value != null && !value.isEmpty()) {
                present.add(value);
            }
        }
        return String.join(separator, present);
    }

    // ---- sending ----

    private void toReceiptPrinter(Ticket doc, String idTicket, String errMsg) {
        try {
            // The receipt printer is found by its role; without one the document is dropped and
            // only logged.
            PrinterInfo printer = dlSales().getPrinterByRole("receipt");
            if (printer == null) {
                Logger.getLogger(PrinterHelper.class.getName()).log(Level.SEVERE,
                        "Aucune imprimante de ticket : " + errMsg);
                return;
            }
            toPrinter(printer, doc, idTicket, errMsg);
        } catch (BasicException e) {
            // A failed database read is logged with the document's own error message.
            Logger.getLogger(PrinterHelper.class.getName()).log(Level.SEVERE, errMsg, e);
        }
    }

    /** Sends the document; idTicket is the document whose print counter counts it, or null. */
    private static void toPrinter(PrinterInfo printer, Ticket doc, String idTicket, String errMsg) {
        // The type decides the transport: "usb", "serial" or "network"; any other type leaves all
        // three flags false.
        ActionPrint action = new ActionPrint(address(printer), printer.getPrinterName(),
                "usb".equals(printer.getType()), "serial".equals(printer.getType()),
                "network".equals(printer.getType()), doc, "Impression", errMsg);
        // A null id means the document is not counted by the print counter.
        action.setIdentifiantTicket(idTicket);
        send(action, printer);
    }

    private static void send(ActionPrint action, PrinterInfo printer) {
        // The serial port and baud rate are set on every action, whatever the printer's type,
        // before it is run.
        action.setPortName(printer.getPortName());
        action.setBaudRate(printer.getBaudRate());
        action.execute();
    }

    private static String address(PrinterInfo printer) {
        // Network printers get "ip:port", which the sender splits at its last colon.
        return printer.getIp() + ":" + printer.getPort();
    }
}
