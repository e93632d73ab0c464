/*
 * Prints each PrinterHelper document to local printer listeners (PrinterStandIn) that write what
 * they receive to files, and checks the text and the print counter in the database. Before each
 * test every PRINTERS row is pointed at one listener's port and printer 9 (Bar) at a second, so
 * bar documents land in barPaper and the rest in paper. read polls a file until a marker, usually
 * the [coupe] cut, appears before the text is compared. The app, its DataLogicSales and session
 * are shared, so each test saves its own tickets and checks them by id.
 */
package com.telvozo.pos.printer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.dao.DataLogicSales;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.payment.PaymentCashDroInfo;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.ticket.AddressInfo;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.LivreurInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.PrinterStandIn;

/** The documents of PrinterHelper as they reach stand-in printers (on free ports the printers are set to). */
class PrinterHelperTest {

    static JRootApp root;
    static DataLogicSales dl;
    static Session session;

    @TempDir
    File dir;
    File paper;
    File barPaper;
    PrinterStandIn printer;
    PrinterStandIn bar;

    @BeforeAll
    static void start() throws Exception {
        AppConfig config = new AppConfig(new File("none.properties"));
        config.setProperty("db.URL", "jdbc:derby:memory:printing;create=true");
        config.setProperty("label.printIngredient", "yes");
        root = new JRootApp();
        root.initApp(config);
        dl = (DataLogicSales) root.getBean("com.telvozo.dao.DataLogicSales");
        session = root.getSession();
        // Extra network printer 9 for the bar; port 1 is only held until printers() sets the real
        // port.
        session.exec("INSERT INTO PRINTERS (ID, NAME, ROLE, TYPE, IP, PORT) VALUES (9, 'Bar', 'kitchen', 'network', '127.0.0.1', 1)");
    }

    @BeforeEach
    void printers() throws Exception {
        paper = new File(dir, "paper.txt");
        barPaper = new File(dir, "bar.txt");
        printer = new PrinterStandIn(0, paper);
        bar = new PrinterStandIn(0, barPaper);
        // All printers first, then printer 9 alone: the order lets the second update win for the
        // bar.
        session.exec("UPDATE PRINTERS SET PORT = ?", printer.getPort());
        session.exec("UPDATE PRINTERS SET PORT = ? WHERE ID = 9", bar.getPort());
    }

    /**
     * Freed after each test; the next test opens new listeners on new ports.
     */
    @AfterEach
    void stop() throws Exception {
        printer.close();
        bar.close();
    }

    /**
     * Waits up to 100 × 50 ms = 5 seconds for the file to exist and contain last, then returns its
     * whole text, throwing if nothing was ever written.
     */
    static String read(File file, String last) throws Exception {
        for (int i = 0; i < 100 && !(file.exists() && Files.readString(file.toPath()).contains(last)); i++) {
            Thread.sleep(50);
        }
        return Files.readString(file.toPath());
    }

    static TicketLineInfo line(int product, double quantity, double discount) throws Exception {
        // A catalogue product at its sell price under tax 2; discount is the amount taken off and
        // Fidélité the name printed with it, as in Remise Fidélité -€1,00.
        return new TicketLineInfo(dl.getProductInfoById(product), quantity, dl.getProductInfoById(product).getPriceSell(),
                dl.getTaxById(2), null, null, false, 0.1, null, null, discount, null, false, "Fid\u00e9lit\u00e9");
    }

    static PaymentInfo pay(String name, double paid, double tendered) {
        // PaymentCashDroInfo is subclassed only to give the payment any name; change is tendered −
        // paid, e.g. 20 − 12 = 8 for Espèces.
        PaymentInfo payment = new PaymentCashDroInfo(paid, tendered) {
            @Override
            public String getName() {
                return name;
            }
        };
        payment.setChange(tendered - paid);
        return payment;
    }

    /**
     * Two Cheeseburgers with a 1.00 discount and a Vin rouge at 6.00 under tax 3, paid 10 by card
     * and 12 in cash from 20, saved so it has an id and an NBR_PRINT count.
     */
    static TicketInfo paidTicket() throws Exception {
        TicketInfo ticket = new TicketInfo();
        ticket.setType("Sur Place");
        ticket.addLine(line(1, 2, 1.0));
        ticket.addLine(new TicketLineInfo("Vin rouge", 1, 6.0, dl.getTaxById(3), 0.2, true, null, null, null));
        ticket.setPayments(List.of(pay("CB", 10.0, 10.0), pay("Esp\u00e8ces", 12.0, 20.0)));
        dl.saveTicket(ticket, "0", 0, true);
        return ticket;
    }

    static int printed(TicketInfo ticket) throws Exception {
        return (Integer) session.find("SELECT NBR_PRINT FROM TICKETS WHERE ID = ?", dr -> dr.getInt(1), ticket.getId());
    }

    static void printReceipt(TicketInfo ticket) throws Exception {
        Decreaser.getInstance(dl, ticket.getId(), "TICKET");
        // 7 is the number printed as Ticket n° 7.
        new PrinterHelper().printCaisseTickets(7, ticket, dl.getEnteteByTicket(ticket.getId()));
    }

    @Test
    void paidReceiptShowsHeaderLinesTotalsTaxesPaymentsAndChangeAndIsCounted() throws Exception {
        TicketInfo ticket = paidTicket();
        printReceipt(ticket);
        String receipt = read(paper, "[coupe]");
        // Each entry is a regex, so " +" matches the padding before an amount. Tax lines split
        // each rate's total: 16.00 at 10 % gives 16 / 1.1 = 14.545, printed 14,55 base and 1,45
        // tax, and 6.00 at 20 % gives 5,00 and 1,00; the payments 10 + 12 match the 22,00 total
        // and Rendu shows the 8,00 change.
        for (String text : new String[] {"Telvozo Restaurant", "SIRET : 123 456 789 00012", "Ticket n\u00b0 7 ", "Sur Place",
            "2 x Cheeseburger +\u20ac16,00", "   Remise Fid\u00e9lit\u00e9 +-\u20ac1,00", "1 x Vin rouge +\u20ac6,00",
            "TOTAL TTC +\u20ac22,00", "10 % +\u20ac14,55 +\u20ac1,45 +\u20ac16,00", "20 % +\u20ac5,00 +\u20ac1,00 +\u20ac6,00",
            "CB +\u20ac10,00", "Esp\u00e8ces +\u20ac20,00", "Rendu +\u20ac8,00", "Merci de votre visite"}) {
            assertTrue(Pattern.compile(text).matcher(receipt).find(), text + " in\n" + receipt);
        }
        // One successful print raises the count to one.
        assertEquals(1, printed(ticket));
    }

    @Test
    void countGoesUpOnceAndNotWhenThePrintFailed() throws Exception {
        TicketInfo failed = paidTicket();
        // With the listener closed the print can't connect, so this ticket's count must stay 0.
        printer.close();
        printReceipt(failed);
        assertEquals(0, printed(failed));

        printer = new PrinterStandIn(0, paper);
        // Only printer 2 is pointed at the new listener, and both the receipt and the drawer
        // opening reach it.
        session.exec("UPDATE PRINTERS SET PORT = ? WHERE ID = 2", printer.getPort());
        TicketInfo next = paidTicket();
        printReceipt(next);
        read(paper, "[coupe]");
        new PrinterHelper().openCashDrawer();
        // The drawer command must follow the receipt's cut, at the end of the file.
        assertTrue(read(paper, "[ouverture du tiroir]").endsWith("[coupe]\n[ouverture du tiroir]\n"));
        assertEquals(1, printed(next));
        assertEquals(0, printed(failed));
    }

    @Test
    void kitchenLinesGoEachToTheirPrinterWithNextAndMenus() throws Exception {
        TicketInfo ticket = new TicketInfo();
        TicketLineInfo burger = line(1, 1, 0);
        // Supplement Cheddar prints as + Cheddar and ingredient Oignons as SANS Oignons under the
        // burger.
        burger.getListSupplements().add(new OptionItemOrder(0, 1, 1, "Cheddar", "Cheeseburger", "", 1, false, 1, 0, 0, false));
        burger.getListIngredients().add(new ItemOrderInfo(0, 1, 3, "Oignons", "Cheeseburger", ""));
        burger.setPrinterID(1);
        // An empty line flagged next prints as the ------- SUITE ------- separator on both
        // printers.
        TicketLineInfo next = new TicketLineInfo();
        next.setNext(true);
        // The menu's items carry 1 and 9 as their last value, matching where each appears: the
        // Cheeseburger in the kitchen, the Coca-Cola at the bar.
        TicketLineInfo menu = new TicketLineInfo(dl.getProductInfoById(6), 1, 12.5, dl.getTaxById(2), null, null, true,
                0.1, List.of(new ProductTicket(1, 1, 1, "Cheeseburger", "Burger", 1),
                        new ProductTicket(3, 3, 1, "Coca-Cola 33cl", "Boisson", 9)), null, 0, null, false, null);
        menu.setPrinterID(1);
        TicketLineInfo coffee = line(5, 2, 0);
        coffee.setPrinterID(9);
        ticket.setNumero_order(12);
        // Each line goes to the printer of its printer id, so the coffee for 9 reaches the bar.
        new PrinterHelper().printKitchenTickets(ticket, "A Emporter", List.of(dl.getPrinterByID(1), dl.getPrinterByID(9)),
                List.of(burger, next, menu, coffee), true, false, true);

        String kitchen = read(paper, "[coupe]");
        String barTicket = read(barPaper, "[coupe]");
        // (?s) lets .* span lines; the kitchen ticket opens with order number 12 and the type
        // passed in, then the lines in ticket order.
        assertTrue(kitchen.matches("(?s)CUISINE\nCommande n\u00b0 12\nA Emporter\n.*-\n1 x Cheeseburger\n   \\+ Cheddar\n"
                + "   SANS Oignons\n------- SUITE -------\n1 x Menu Burger\n  > 1 Cheeseburger\n\n.*"), kitchen);
        assertTrue(barTicket.matches("(?s)BAR\n.*-\n------- SUITE -------\n1 x Menu Burger\n  > 1 Coca-Cola 33cl\n"
                + "2 x Caf\u00e9\n\n.*"), barTicket);
    }

    @Test
    void labelsOnePerUnitWithIngredients() throws Exception {
        TicketInfo ticket = paidTicket();
        ticket.getLine(0).setPrinterLabel(3);
        ticket.getLine(0).setListIngredientsIN(dl.getIngredientsByProducts(1));
        new PrinterHelper().printLabel(ticket, "PAYEE", List.of(dl.getPrinterByID(3)));
        String labels = read(paper, "[coupe]");
        // Quantity 2 gives two labels; splitting on Cheeseburger\n with limit -1 keeps trailing
        // pieces, so pieces − 1 counts the occurrences exactly.
        assertEquals(2, labels.split("Cheeseburger\n", -1).length - 1, labels);
        // With label.printIngredient set to yes at start, the product's ingredients print before
        // the status text.
        assertTrue(labels.contains("Ingr\u00e9dients : Oignons, Salade, Tomate\nPAYEE"), labels);
    }

    @Test
    void creditNoteAndDeliveryTicket() throws Exception {
        TicketInfo ticket = paidTicket();

        // A credit note of 8.00 with the restaurant header; read waits for prochaine commande from
        // its text.
        new PrinterHelper().printAvoir(8.0, null);
        assertTrue(read(paper, "prochaine commande").matches("(?s).*Telvozo Restaurant\n.*AVOIR\n.*Montant +\u20ac8,00\n.*"));

        // The address prints as 12 rue Haute and Étage 2, Porte B, so the third value is the floor
        // and the fourth the street number; 1234 prints as the Digicode.
        AddressInfo address = new AddressInfo(1, "rue Haute", "2", "12", "B", null, "1234", null, "75003", null,
                "Sonner fort", 1, 0.0, 0.0, "Paris");
        ticket.setTempsLv("20:30");
        ticket.setModePayment("Esp\u00e8ces");
        new PrinterHelper().printLivraisonTickets(8, ticket, address, new LivreurInfo(1, "Livreur 1"), "",
                dl.getEnteteByTicket(ticket.getId()));
        // The credit note is still in the same file, so each read waits for a marker of the
        // delivery ticket before matching.
        assertTrue(read(paper, "Sonner fort").contains("LIVRAISON\nCommande n\u00b0 8"));
        assertTrue(read(paper, "Vin rouge").matches("(?s).*12 rue Haute\n.*\u00c9tage 2, Porte B.*\nDigicode 1234\n75003 Paris\n"
                + "Sonner fort\nLivreur : Livreur 1\nHeure de livraison : 20:30\nPaiement : Esp\u00e8ces\n.*"));
    }
}
