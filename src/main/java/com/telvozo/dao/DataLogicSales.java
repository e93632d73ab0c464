package com.telvozo.dao;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.Session;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppUser;
import com.telvozo.pos.payment.PaymentCashDroInfo;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.payment.PaymentInfoNamed;
import com.telvozo.pos.ticket.CarteOrderInfo;
import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.CategoryStatisticInfo;
import com.telvozo.pos.ticket.DayInfo;
import com.telvozo.pos.ticket.EnteteInfo;
import com.telvozo.pos.ticket.HourInfo;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.LivreurInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.OrderStatisticInfo;
import com.telvozo.pos.ticket.PhotoDispaly;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.ProduitStatistic;
import com.telvozo.pos.ticket.SupplementItemInfo;
import com.telvozo.pos.ticket.SupplementProduct;
import com.telvozo.pos.ticket.TableInfo;
import com.telvozo.pos.ticket.TaxInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.ticket.TicketResto;
import com.telvozo.pos.ticket.UserInfo;
import com.telvozo.pos.ticket.CaisseInfo;
import com.telvozo.pos.ticket.CaisseZ;
import com.telvozo.pos.ticket.GrandTotalPeriode;
import com.telvozo.pos.ticket.TaxeLine;
import com.telvozo.beans.CarteMenu;
import com.telvozo.beans.ProductSupplementsRelation;
import com.telvozo.beans.ProdustIngredientRelation;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.pos.ticket.CarteInfo;
import com.telvozo.pos.ticket.CarteItemInfo;
import com.telvozo.pos.ticket.SupplementInfo;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The sales data: cash sessions, tickets, products and stock.
 */
public class DataLogicSales {

    /**
     * Every query goes through this session. The writes below that span several tables turn its
     * connection's auto-commit off for their duration.
     */
    protected Session s;

    public void init(Session s) {
        this.s = s;
    }

    /** The id of the open cash session, or null. */
    public String getOpenCaisse() throws BasicException {
        return (String) s.find("SELECT ID FROM CAISSE WHERE OUVERTE = TRUE", dr -> dr.getString(1));
    }

    /** Opens a cash session for the user; returns its id. */
    public String openCaisse(UserInfo user) throws BasicException {
        // The id is a random UUID made here, not a number given by the database.
        String id = UUID.randomUUID().toString();
        s.exec("INSERT INTO CAISSE (ID, DATE_OPEN, USER_OPEN, OUVERTE) VALUES (?, ?, ?, TRUE)",
                id, new Date(), user.getId());
        return id;
    }

    // ---- Catalogue: categories, products, printers, supplements, menu courses ----

    /** The columns of PRODUCTS in the order that ProductInfoExt.getSerializerRead() reads them. */
    public static final String PRODUCT_SELECT = "SELECT ID, NAME, CODE, CATEGORY, TAX_ID, PRICE_SELL, DIFFERENT_PRICE, "
            + "PRICE_SP, PRICE_EMP, PRICE_LV, PRICE_BAR, PRICE_TERASSE, PRICE_HAPPY_HOUR, "
            + "SP, EMP, LV, BAR, TERASSE, HAPPY_HOUR, COLOR, ORDER_ITEM, MENU, PRINTER_ID, PRINTER_LABEL, "
            + "QUANTITY, MANY_SIZE, PRICE_JUNIOR, PRICE_SENIOR, PRICE_MEGA, "
            + "PRICE_SP_JUNIOR, PRICE_EMP_JUNIOR, PRICE_LV_JUNIOR, PRICE_BAR_JUNIOR, PRICE_TERASSE_JUNIOR, PRICE_HAPPY_JUNIOR, "
            + "PRICE_SP_SENIOR, PRICE_EMP_SENIOR, PRICE_LV_SENIOR, PRICE_BAR_SENIOR, PRICE_TERASSE_SENIOR, PRICE_HAPPY_SENIOR, "
            + "PRICE_SP_MEGA, PRICE_EMP_MEGA, PRICE_LV_MEGA, PRICE_BAR_MEGA, PRICE_TERASSE_MEGA, PRICE_HAPPY_MEGA "
            + "FROM PRODUCTS";

    /** The categories of the caisse, in their order. */
    @SuppressWarnings("unchecked")
    public List<CategoryInfo> getRootCategories() throws BasicException {
        return (List<CategoryInfo>) (List<?>) s.list(
                "SELECT ID, NAME, COLOR, ORDER_CATEGORY FROM CATEGORIES ORDER BY ORDER_CATEGORY, NAME",
                CategoryInfo.getSerializerRead());
    }

    /** The product, or null. */
    public ProductInfoExt getProductInfoById(int id) throws BasicException {
        return (ProductInfoExt) s.find(PRODUCT_SELECT + " WHERE ID = ?", ProductInfoExt.getSerializerRead(), id);
    }

    /** The product with this barcode, or null. */
    public ProductInfoExt getProductInfoByCode(String code) throws BasicException {
        // ORDER BY ID makes the product with the lowest id the one found when several share a
        // code.
        return (ProductInfoExt) s.find(PRODUCT_SELECT + " WHERE CODE = ? ORDER BY ID", ProductInfoExt.getSerializerRead(), code);
    }

    /** The printer, or null. */
    public PrinterInfo getPrinterByID(int id) throws BasicException {
        return (PrinterInfo) s.find(
                "SELECT ID, NAME, ROLE, TYPE, IP, PORT, PRINTER_NAME, PORT_NAME, BAUD_RATE FROM PRINTERS WHERE ID = ?",
                PrinterInfo.getSerializerRead(), id);
    }

    /**
     * The products of the category that are sold in the order type, in their order.
     * typeCode: "sp" (sur place), "emp" (à emporter), "lv" (livraison), "bar", "terasse" or "happy_hour".
     */
    @SuppressWarnings("unchecked")
    public List<ProductInfoExt> getProductCatalogType(int categoryId, String typeCode) throws BasicException {
        String flag;
        // A null type falls to the default and throws, like any code not listed. The column put
        // into the query is always one of these six.
        switch (typeCode == null ? "" : typeCode) {
            case "sp":          flag = "SP"; break;
            case "emp":         flag = "EMP"; break;
            case "lv":          flag = "LV"; break;
            case "bar":         flag = "BAR"; break;
            case "terasse":     flag = "TERASSE"; break;
            case "happy_hour":  flag = "HAPPY_HOUR"; break;
            default:            throw new BasicException("Unknown order type: " + typeCode);
        }
        // Within the category, products sort by position, then by name when positions are equal.
        return (List<ProductInfoExt>) (List<?>) s.list(
                PRODUCT_SELECT + " WHERE CATEGORY = ? AND " + flag + " = TRUE ORDER BY ORDER_ITEM, NAME",
                ProductInfoExt.getSerializerRead(), categoryId);
    }

    /** The supplement groups offered with the product. */
    @SuppressWarnings("unchecked")
    public List<SupplementProduct> getSupplementsByProduct(int productId) throws BasicException {
        return (List<SupplementProduct>) (List<?>) s.list(
                "SELECT PS.ID_PRODUCT, PS.ID_SUPPLEMENT, S.NAME, PS.NUMBER, PS.NUMBER_FREE "
                + "FROM PRODUCTS_SUPPLEMENTS PS JOIN SUPPLEMENTS S ON S.ID = PS.ID_SUPPLEMENT "
                + "WHERE PS.ID_PRODUCT = ? ORDER BY S.NAME",
                SupplementProduct.getSerializerRead(), productId);
    }

    /** The ingredients of the product (items that can be taken out of it). */
    @SuppressWarnings("unchecked")
    public List<SupplementItemInfo> getIngredientsByProducts(int productId) throws BasicException {
        return (List<SupplementItemInfo>) (List<?>) s.list(
                "SELECT I.ID, I.ID_SUPPLEMENT, I.NAME, I.PRICE "
                + "FROM PRODUCTS_INGREDIENTS PI JOIN SUPPLEMENT_ITEMS I ON I.ID = PI.ID_INGREDIENT "
                + "WHERE PI.ID_PRODUCT = ? ORDER BY I.NAME",
                SupplementItemInfo.getSerializerRead(), productId);
    }

    /** The courses of a menu product, in their order (none for a product that is not a menu). */
    @SuppressWarnings("unchecked")
    public List<CarteOrderInfo> getCartesByItem(int productId) throws BasicException {
        return (List<CarteOrderInfo>) (List<?>) s.list(
                "SELECT C.ID, C.NAME, CM.ORDER_CARTE, CM.NUMBER_CARTE "
                + "FROM CARTE_MENUS CM JOIN CARTES C ON C.ID = CM.ID_CARTE "
                + "WHERE CM.ID_MENU = ? ORDER BY CM.ORDER_CARTE",
                CarteOrderInfo.getSerializerRead(), productId);
    }

    // ---- Tickets: taxes, tables, drivers, order numbers, saving and loading orders and their lines ----

    /** The columns of TICKETLINES (with the tax name) in the order TicketLineInfo.getSerializerRead() reads them. */
    private static final String TICKETLINE_SELECT = "SELECT L.ID, L.PRODUCT_ID, L.NAME, L.MULTIPLY, L.PRICE, L.TAX_ID, "
            + "T.NAME, L.TAX_RATE, L.DISCOUNT, L.LABEL_DISCOUNT, L.NOTE, L.SIZE_PRODUCT, L.IS_MENU, L.IS_DIVER, "
            + "L.IS_PAID, L.IS_NEXT, L.NEXT_RETOURN, L.HT_AMOUNT, L.TAX_AMOUNT, L.PRINTER_ID "
            + "FROM TICKETLINES L LEFT OUTER JOIN TAXES T ON T.ID = L.TAX_ID";

    /** The VAT rates, lowest first. */
    @SuppressWarnings("unchecked")
    public List<TaxInfo> getTax() throws BasicException {
        return (List<TaxInfo>) (List<?>) s.list("SELECT ID, NAME, RATE FROM TAXES ORDER BY RATE",
                TaxInfo.getSerializerRead());
    }

    /** The VAT rate, or null. */
    public TaxInfo getTaxById(int id) throws BasicException {
        return (TaxInfo) s.find("SELECT ID, NAME, RATE FROM TAXES WHERE ID = ?", TaxInfo.getSerializerRead(), id);
    }

    /** The delivery drivers. */
    @SuppressWarnings("unchecked")
    public List<LivreurInfo> getLivreurs() throws BasicException {
        // Drivers with the same name keep a fixed order by id.
        return (List<LivreurInfo>) (List<?>) s.list("SELECT ID, NAME FROM LIVREURS ORDER BY NAME, ID",
                LivreurInfo.getSerializerRead());
    }

    /** The tables taken by a pending order. */
    @SuppressWarnings("unchecked")
    public List<TableInfo> getunavailableTables() throws BasicException {
        return (List<TableInfo>) (List<?>) s.list(
                "SELECT ID, NUMERO, AVAILABLE FROM PLACES WHERE AVAILABLE = FALSE ORDER BY NUMERO",
                TableInfo.getSerializerRead());
    }

    /** The number the next order gets. */
    public int getumberOrder() throws BasicException, SQLException {
        // Row 1 holds the next number. With no row, the first order is numbered 1.
        Integer number = (Integer) s.find("SELECT NUMERO FROM ORDER_NUMBER WHERE ID = 1", dr -> dr.getInt(1));
        return number == null ? 1 : number;
    }

    /** Stores the number the next order gets. */
    public void incrementNumber(int number) throws BasicException {
        // No row changed means row 1 is missing, so it is created with the number.
        if (s.exec("UPDATE ORDER_NUMBER SET NUMERO = ? WHERE ID = 1", number) == 0) {
            s.exec("INSERT INTO ORDER_NUMBER (ID, NUMERO) VALUES (1, ?)", number);
        }
    }

    /**
     * Saves a paid order: status "paid", every line paid, its payments, and its table freed. numberPrint is how
     * many times the receipt has been printed yet (the callers pass 0). A ticket already saved (pending) is
     * rewritten under the same id.
     */
    public void saveTicket(TicketInfo ticket, String location, int numberPrint, boolean serveur)
            throws BasicException, SQLException {
        ticket.setStatus(TicketInfo.STATUS_PAID);
        // Lines left for later (isNext) stay unpaid. Every other line is marked paid before
        // writing, so the stored flags match the paid status.
        for (TicketLineInfo line : ticket.getLines()) {
            if (!line.isNext()) {
                line.setPaid(true);
            }
        }
        Connection c = s.getConnection();
        boolean autoCommit = c.getAutoCommit();
        // The ticket row, its lines, payments and table go in one transaction: a failure undoes
        // them all, and the earlier auto-commit mode is put back either way.
        c.setAutoCommit(false);
        try {
            writeTicket(ticket, location, numberPrint, serveur);
            addPaymentTicket(ticket, ticket.getPayments());
            if (ticket.getTable() != null) {
                s.exec("UPDATE PLACES SET AVAILABLE = TRUE WHERE ID = ?", ticket.getTable().getId());
            }
            c.commit();
        } catch (Exception e) {
            c.rollback();
            // Rethrown after the rollback. The ticket object keeps the status and paid flags set
            // above.
            throw e;
        } finally {
            c.setAutoCommit(autoCommit);
        }
    }

    /**
     * Saves a pending (not paid) order: status "pending", the lines with the paid flags they have, and its
     * table marked taken. serveur is false for an order taken on a call-centre client till. A ticket already
     * saved is rewritten under the same id.
     */
    public void saveTicketAttente(TicketInfo ticket, String location, boolean serveur)
            throws BasicException, SQLException {
        ticket.setStatus(TicketInfo.STATUS_PENDING);
        Connection c = s.getConnection();
        boolean autoCommit = c.getAutoCommit();
        c.setAutoCommit(false);
        try {
            // null leaves the stored print count as it is, and a new ticket starts at 0.
            writeTicket(ticket, location, null, serveur);
            if (ticket.getTable() != null) {
                // The table is marked taken in the same transaction as the order.
                s.exec("UPDATE PLACES SET AVAILABLE = FALSE WHERE ID = ?", ticket.getTable().getId());
            }
            c.commit();
        } catch (Exception e) {
            c.rollback();
            throw e;
        } finally {
            c.setAutoCommit(autoCommit);
        }
    }

    /** Inserts or rewrites the TICKETS row and its lines; numberPrint null keeps the stored print count. */
    private void writeTicket(TicketInfo t, String location, Integer numberPrint, boolean serveur)
            throws BasicException {
        // Values in the order of the SET list and of the INSERT columns, with the print count and
        // id appended after them. A missing date becomes now, and a negative address is stored as
        // none.
        Object[] values = {
            t.getNumero_order(), t.getDate() == null ? new Date() : t.getDate(), t.getType(),
            t.getTable() == null ? null : t.getTable().getId(), t.getBipper(),
            t.getUser() == null ? null : t.getUser().getId(), t.getActiveCash(),
            t.getCustomer() == null ? null : t.getCustomer().getId(), t.getAddress() < 0 ? null : t.getAddress(),
            t.getLivreur() == null ? null : t.getLivreur().getId(), t.getTempsLv(), t.getModePayment(),
            t.getStatus(), t.getSumTotal(), t.getDiscount(), t.getTypeDiscount(), t.getTotal(), location, serveur
        };
        String columns = "NUMERO_ORDER = ?, DATE_TICKET = ?, TYPE_ORDER = ?, TABLE_ID = ?, BIPPER = ?, USER_ID = ?, "
                + "CAISSE = ?, CUSTOMER_ID = ?, ADDRESS_ID = ?, LIVREUR_ID = ?, TEMPS_LV = ?, MODE_PAYMENT = ?, "
                + "STATUS = ?, SUM_TOTAL = ?, DISCOUNT = ?, TYPE_DISCOUNT = ?, TOTAL = ?, LOCATION = ?, SERVEUR = ?";
        // Whether the row exists decides between rewrite and insert, so saving a pending ticket
        // again keeps its id.
        if (s.find("SELECT ID FROM TICKETS WHERE ID = ?", dr -> dr.getString(1), t.getId()) != null) {
            // Without numberPrint the SET list has no NBR_PRINT, so only the id follows the
            // values. The appended array must match the placeholders added.
            s.exec("UPDATE TICKETS SET " + columns + (numberPrint == null ? "" : ", NBR_PRINT = ?") + " WHERE ID = ?",
                    concat(values, numberPrint == null ? new Object[] {t.getId()} : new Object[] {numberPrint, t.getId()}));
            // Old lines are deleted and every line inserted again, so each line gets a new id and
            // line numbers restart at 0.
            s.exec("DELETE FROM TICKETLINES WHERE TICKET_ID = ?", t.getId());
        } else {
            s.exec("INSERT INTO TICKETS (NUMERO_ORDER, DATE_TICKET, TYPE_ORDER, TABLE_ID, BIPPER, USER_ID, CAISSE, "
                    + "CUSTOMER_ID, ADDRESS_ID, LIVREUR_ID, TEMPS_LV, MODE_PAYMENT, STATUS, SUM_TOTAL, DISCOUNT, "
                    + "TYPE_DISCOUNT, TOTAL, LOCATION, SERVEUR, NBR_PRINT, ID) "
                    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    concat(values, new Object[] {numberPrint == null ? 0 : numberPrint, t.getId()}));
        }
        // LINE_NUMBER is the place in the list from 0. loadLines sorts by it.
        int number = 0;
        for (TicketLineInfo line : t.getLines()) {
            insertLine(t.getId(), number++, line);
        }
    }

    private static Object[] concat(Object[] a, Object[] b) {
        Object[] all = new Object[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    /** Inserts the line and its supplements, ingredients and menu products; gives the line its new id. */
    private void insertLine(String ticketId, int number, TicketLineInfo line) throws BasicException {
        // The generated id is what the option, ingredient and product rows of the line point to.
        int lineId = s.insert("INSERT INTO TICKETLINES (TICKET_ID, LINE_NUMBER, PRODUCT_ID, NAME, MULTIPLY, PRICE, "
                + "TAX_ID, TAX_RATE, DISCOUNT, LABEL_DISCOUNT, NOTE, SIZE_PRODUCT, IS_MENU, IS_DIVER, IS_PAID, "
                + "IS_NEXT, NEXT_RETOURN, HT_AMOUNT, TAX_AMOUNT, PRINTER_ID) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                ticketId, number, line.getProductID(), line.getNameProduct(), line.getMultiply(), line.getPrice(),
                line.getTax() == null ? null : line.getTax().getId(), line.getTaxRate(), line.getDiscount(),
                line.getLabelDiscount(), line.getNote(), line.getSizeProduct(), line.isMenu(), line.isDiver(),
                line.isPaid(), line.isNext(), line.getNextRetourn(), line.getHtAmount(), line.getTaxAmount(),
                line.getPrinterID());
        // The in-memory line takes its new id, so later updates by id (paidLines) reach the row
        // just written.
        line.setID(lineId);
        for (OptionItemOrder o : line.getListSupplements()) {
            s.exec("INSERT INTO TICKETLINES_OPTIONS (LINE_ID, ID_CARTE, ID_PRODUCT, SUPPLEMENT, NAME_SUPPLEMENT, "
                    + "NAME_PRODUCT, NAME_CARTE, NUMBER_OPTION, IS_BOLD, PRICE, INDEX_CARTE, NUMBER_FREE, IS_SEPARATE) "
                    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    lineId, o.getIdCarte(), o.getIdProduct(), o.getSupplement(), o.getNameSupplement(),
                    o.getNameProduct(), o.getNameCarte(), o.getNumberOption(), o.getIsBold(), o.getPrice(),
                    o.getIndex_carte(), o.getNumber_free(), o.isSeparate());
        }
        for (ItemOrderInfo i : line.getListIngredients()) {
            s.exec("INSERT INTO TICKETLINES_INGREDIENTS (LINE_ID, ID_CARTE, ID_PRODUCT, SUPPLEMENT, NAME_SUPPLEMENT, "
                    + "NAME_PRODUCT, NAME_CARTE) VALUES (?, ?, ?, ?, ?, ?, ?)",
                    lineId, i.getIdCarte(), i.getIdProduct(), i.getSupplement(), i.getNameSupplement(),
                    i.getNameProduct(), i.getNameCarte());
        }
        for (ProductTicket p : line.getListProducts()) {
            s.exec("INSERT INTO TICKETLINES_PRODUCTS (LINE_ID, ID_CARTE, ID_PRODUCT, NUMBER_PRODUCT, NAME_PRODUCT, "
                    + "NAME_CARTE, PRINTER_ID) VALUES (?, ?, ?, ?, ?, ?, ?)",
                    lineId, p.getIdCarte(), p.getIdProduct(), p.getNumberProduct(), p.getNameProduct(),
                    p.getNameCarte(), p.getPrinterID());
        }
    }

    /** The saved lines of the ticket, in order, each with its supplements, ingredients and menu products. */
    @SuppressWarnings("unchecked")
    public List<TicketLineInfo> loadLines(String ticketId) throws BasicException {
        // Lines come back in the order they were saved. Their lists are then read one line at a
        // time.
        List<TicketLineInfo> lines = (List<TicketLineInfo>) (List<?>) s.list(
                TICKETLINE_SELECT + " WHERE L.TICKET_ID = ? ORDER BY L.LINE_NUMBER",
                TicketLineInfo.getSerializerRead(), ticketId);
        for (TicketLineInfo line : lines) {
            loadLineLists(line);
        }
        return lines;
    }

    /** The saved lines of the ticket (the same as loadLines). */
    public List<TicketLineInfo> getTicketLine(String ticketId) throws BasicException {
        return loadLines(ticketId);
    }

    /** The saved line with its lists, or null. */
    public TicketLineInfo getTicketLineById(int lineId) throws BasicException {
        TicketLineInfo line = (TicketLineInfo) s.find(TICKETLINE_SELECT + " WHERE L.ID = ?",
                TicketLineInfo.getSerializerRead(), lineId);
        if (line != null) {
            loadLineLists(line);
        }
        return line;
    }

    private void loadLineLists(TicketLineInfo line) throws BasicException {
        line.setListSupplements(getOptionTicket(line.getID()));
        line.setListIngredients(getIngredientsTicket(line.getID()));
        line.setListProducts(getProductsTicket(line.getID()));
    }

    /** The supplements saved with the line. */
    @SuppressWarnings("unchecked")
    public List<OptionItemOrder> getOptionTicket(int lineId) throws BasicException {
        return (List<OptionItemOrder>) (List<?>) s.list("SELECT ID_CARTE, ID_PRODUCT, SUPPLEMENT, NAME_SUPPLEMENT, "
                + "NAME_PRODUCT, NAME_CARTE, NUMBER_OPTION, IS_BOLD, PRICE, INDEX_CARTE, NUMBER_FREE, IS_SEPARATE "
                + "FROM TICKETLINES_OPTIONS WHERE LINE_ID = ? ORDER BY ID", OptionItemOrder.getSerializerRead(), lineId);
    }

    /** The ingredients taken out of the line. */
    @SuppressWarnings("unchecked")
    public List<ItemOrderInfo> getIngredientsTicket(int lineId) throws BasicException {
        return (List<ItemOrderInfo>) (List<?>) s.list("SELECT ID_CARTE, ID_PRODUCT, SUPPLEMENT, NAME_SUPPLEMENT, "
                + "NAME_PRODUCT, NAME_CARTE FROM TICKETLINES_INGREDIENTS WHERE LINE_ID = ? ORDER BY ID",
                ItemOrderInfo.getSerializerRead(), lineId);
    }

    /** The menu products saved with the line. */
    @SuppressWarnings("unchecked")
    public List<ProductTicket> getProductsTicket(int lineId) throws BasicException {
        return (List<ProductTicket>) (List<?>) s.list("SELECT ID_CARTE, ID_PRODUCT, NUMBER_PRODUCT, NAME_PRODUCT, "
                + "NAME_CARTE, PRINTER_ID FROM TICKETLINES_PRODUCTS WHERE LINE_ID = ? ORDER BY ID",
                ProductTicket.getSerializerRead(), lineId);
    }

    // ---- Printing: the documents' header, the printers by role, the print counts ----

    /**
     * The header of the printed documents, with the number of times the ticket's receipt was printed
     * (0 when ticketId is null or unknown); null when no header is set.
     */
    public EnteteInfo getEnteteByTicket(String ticketId) throws BasicException {
        // The header is the first ENTETE row by id. The join only picks the ticket's row for
        // NBR_PRINT; with no such ticket the header still comes back and the count is null.
        return (EnteteInfo) s.find(
                "SELECT E.NAME, E.ADDRESS, E.CITY, E.PHONE, E.SIRET, E.TVA_INTRA, E.FOOTER, T.NBR_PRINT "
                + "FROM ENTETE E LEFT OUTER JOIN TICKETS T ON T.ID = ? ORDER BY E.ID",
                EnteteInfo.getSerializerRead(), ticketId == null ? "" : ticketId);
    }

    /** The header of a duplicate of the ticket's receipt: its getNbrPrint() is the number of that duplicate. */
    public EnteteInfo getEnteteByDuplicata(String ticketId) throws BasicException {
        // The duplicates already recorded plus one: with 2 recorded, this one is number 3.
        return (EnteteInfo) s.find("SELECT NAME, ADDRESS, CITY, PHONE, SIRET, TVA_INTRA, FOOTER, "
                + "(SELECT COUNT(*) + 1 FROM DUPLICATA WHERE ID_DOC = ? AND TYPE_DOC = 'TICKET') FROM ENTETE ORDER BY ID",
                EnteteInfo.getSerializerRead(), ticketId);
    }

    /** The first printer of the role ("receipt", "label", "kitchen"), or null. */
    public PrinterInfo getPrinterByRole(String role) throws BasicException {
        return (PrinterInfo) s.find(
                "SELECT ID, NAME, ROLE, TYPE, IP, PORT, PRINTER_NAME, PORT_NAME, BAUD_RATE FROM PRINTERS "
                + "WHERE ROLE = ? ORDER BY ID", PrinterInfo.getSerializerRead(), role);
    }

    /** One more print of the ticket's receipt. */
    public void incrementPrinter(String ticketId) throws BasicException {
        // Incremented in SQL rather than read and written back.
        s.exec("UPDATE TICKETS SET NBR_PRINT = NBR_PRINT + 1 WHERE ID = ?", ticketId);
    }

    /** One more print of the ticket's invoice. */
    public void incrementPrinterFacture(String ticketId) throws BasicException {
        s.exec("UPDATE TICKETS SET NBR_PRINT_FACTURE = NBR_PRINT_FACTURE + 1 WHERE ID = ?", ticketId);
    }

    /** Records a duplicate print of a document; returns how many duplicates of it were printed, this one included. */
    public int addDuplicataAndReturnNumberPrint(String idTicket, String idDoc, int nbreLigne, String typeDoc,
            String userOperator, int numDoc) throws BasicException {
        // The insert comes first, so the count returned includes this print: the first duplicate
        // returns 1.
        s.exec("INSERT INTO DUPLICATA (ID_TICKET, ID_DOC, NBRE_LIGNE, TYPE_DOC, USER_OPERATOR, NUM_DOC, DATE_PRINT) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?)", idTicket, idDoc, nbreLigne, typeDoc, userOperator, numDoc, new Date());
        return (Integer) s.find("SELECT COUNT(*) FROM DUPLICATA WHERE ID_DOC = ? AND TYPE_DOC = ?",
                dr -> dr.getInt(1), idDoc, typeDoc);
    }

    // ---- Closing of the cash session: taxes and turnover of the session, Z, grand total of the period, archive ----

    /** The date in the fingerprint of a signed record. */
    public static final DateFormat dateSignatureFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /** The columns of GRAND_TOTAL_PERIODE in the order GrandTotalPeriode.getSerializerRead() reads them. */
    private static final String GRAND_TOTAL_SELECT = "SELECT ID, CUMUL, CUMUL_PERPETUAL, TVA5, TVA10, TVA20, SIGNATURE, "
            + "TYPE_PERIODE, TIMESTAMP_GDH FROM GRAND_TOTAL_PERIODE";

    /** The DataLogic the turnover is read from (the statistics queries are the sales DataLogic's). */
    private DataLogicSales dlStats = this;

    /**
     * getCA then reads the turnover through the session of the DataLogic given. By default it is
     * this one.
     */
    public void setDlStats(DataLogicSales dlStats) {
        this.dlStats = dlStats;
    }

    /** The open cash session (or the closed one) of this id, or null. */
    public CaisseInfo getCaisse(String id) throws BasicException {
        return (CaisseInfo) s.find("SELECT ID, DATE_OPEN, OUVERTE FROM CAISSE WHERE ID = ?", CaisseInfo.getSerializerRead(), id);
    }

    /** The id of the user who opened the cash session. */
    public String getUserOpen(String caisseId) throws BasicException {
        return (String) s.find("SELECT USER_OPEN FROM CAISSE WHERE ID = ?", dr -> dr.getString(1), caisseId);
    }

    /** The net turnover (with tax, after the discounts) of the paid tickets of the open cash session. */
    public double getCA() throws BasicException {
        // COALESCE turns an open session with no paid ticket into 0 rather than null.
        return (Double) dlStats.s.find("SELECT COALESCE(SUM(TOTAL), 0) FROM TICKETS WHERE STATUS = ? "
                + "AND CAISSE IN (SELECT ID FROM CAISSE WHERE OUVERTE = TRUE)", dr -> dr.getDouble(1), TicketInfo.STATUS_PAID);
    }

    /** The sales of the open cash session by VAT rate, the products of the catalogue only. */
    public List<TaxeLine> getTaxeByDate() throws BasicException {
        return getTaxeLines(false);
    }

    /** The sales of the open cash session by VAT rate, the products typed at the till ("divers") only. */
    public List<TaxeLine> getTaxeDiversByDate() throws BasicException {
        return getTaxeLines(true);
    }

    @SuppressWarnings("unchecked")
    private List<TaxeLine> getTaxeLines(boolean diver) throws BasicException {
        // Lines left for later are not counted. A line whose tax is not in TAXES drops out of the
        // inner join.
        return (List<TaxeLine>) (List<?>) s.list("SELECT T.ID, T.RATE, SUM(L.HT_AMOUNT), SUM(L.TAX_AMOUNT), "
                + "SUM(L.HT_AMOUNT + L.TAX_AMOUNT) FROM TICKETLINES L JOIN TICKETS K ON K.ID = L.TICKET_ID "
                + "JOIN TAXES T ON T.ID = L.TAX_ID WHERE K.STATUS = ? AND L.IS_NEXT = FALSE AND L.IS_DIVER = ? "
                + "AND K.CAISSE IN (SELECT ID FROM CAISSE WHERE OUVERTE = TRUE) GROUP BY T.ID, T.RATE ORDER BY T.RATE",
                TaxeLine.getSerializerRead(), TicketInfo.STATUS_PAID, diver);
    }

    /** The id of the period that holds the date: yyyyMMdd for a day ("j"), yyyyMM for a month ("m"), yyyy for a year. */
    public static String periodeId(String typePeriode, Date date) {
        // Any type other than "j" or "m" is a year. A day gives 8 digits, a month 6, a year 4.
        String pattern = "j".equals(typePeriode) ? "yyyyMMdd" : "m".equals(typePeriode) ? "yyyyMM" : "yyyy";
        // A new formatter on each call, since one SimpleDateFormat can't be shared between
        // threads.
        return new SimpleDateFormat(pattern).format(date);
    }

    /** The grand total of the period of the type that holds the date, or null. */
    public GrandTotalPeriode getGrandTotalPeriode(String typePeriode, Date date) throws BasicException {
        return (GrandTotalPeriode) s.find(GRAND_TOTAL_SELECT + " WHERE ID = ? AND TYPE_PERIODE = ?",
                GrandTotalPeriode.getSerializerRead(), periodeId(typePeriode, date), typePeriode);
    }

    /**
     * Closes the cash session: stores it closed, its Z, and adds its sales to the grand total of the period
     * (typePeriode "j" and the period's end date), which is signed again, chained to the grand total of the
     * period before. The taxes are the sales by VAT rate of the session. userId is the operator of the closing
     * ("0" for the automatic one); the Z keeps the users.
     */
    public void closeCaisse(CaisseInfo caisse, CaisseZ z, String typePeriode, List<TaxeLine> taxes, String userId,
            Date dateFinPeriode) throws BasicException {
        // The period is the one holding dateFinPeriode, not the moment of the closing.
        String id = periodeId(typePeriode, dateFinPeriode);
        try {
            Connection c = s.getConnection();
            boolean autoCommit = c.getAutoCommit();
            c.setAutoCommit(false);
            try {
                s.exec("UPDATE CAISSE SET OUVERTE = ?, DATE_CLOSE = ?, USER_CLOSE = ?, FOND_CLOSE = ? WHERE ID = ?",
                        caisse.isOuverte(), caisse.getDateClose(),
                        caisse.getUser_close() == null ? null : caisse.getUser_close().getId(), caisse.getFond_close(),
                        caisse.getId());
                s.exec("INSERT INTO CAISSE_Z (CAISSE, DATE_OPEN, DATE_CLOSE, USER_OPEN, USER_CLOSE, HT_AMOUNT, TAX_AMOUNT, "
                        + "TTC_AMOUNT) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", z.getCaisse(), z.getDateOpen(), z.getDateClose(),
                        z.getUser_open_id(), z.getUser_close_id(), round(z.getHtAmount()), round(z.getTaxAmount()),
                        round(z.getTtcAmount()));
                // Read inside the transaction. A period with no row yet starts at zero and is
                // inserted below instead of updated.
                GrandTotalPeriode total = getGrandTotalPeriode(typePeriode, dateFinPeriode);
                boolean exists = total != null;
                if (!exists) {
                    total = new GrandTotalPeriode(id, 0, 0, 0, 0, 0, null, typePeriode, null);
                }
                // The previous grand total is the latest of the same type by timestamp, this
                // period excluded. It gives the perpetual total and the signature this one chains
                // to.
                GrandTotalPeriode previous = (GrandTotalPeriode) s.find(GRAND_TOTAL_SELECT
                        + " WHERE TYPE_PERIODE = ? AND ID <> ? ORDER BY TIMESTAMP_GDH DESC",
                        GrandTotalPeriode.getSerializerRead(), typePeriode, id);
                // Rounded to the cent at each step, so repeated closings don't build up double
                // error: 10.1 plus 0.2 is stored as 10.30.
                total.setCumul(round(total.getCumul() + z.getTtcAmount()));
                for (TaxeLine taxe : taxes) {
                    // Rates are compared with a tolerance since they are doubles. A rate other
                    // than 5.5, 10 or 20 % goes into no VAT total but is still in the cumul.
                    if (Math.abs(taxe.getRate() - 0.055) < 1e-9) {
                        total.setTva5(round(total.getTva5() + taxe.getTotal()));
                    } else if (Math.abs(taxe.getRate() - 0.1) < 1e-9) {
                        total.setTva10(round(total.getTva10() + taxe.getTotal()));
                    } else if (Math.abs(taxe.getRate() - 0.2) < 1e-9) {
                        total.setTva20(round(total.getTva20() + taxe.getTotal()));
                    }
                }
                // Previous perpetual plus this period's whole cumul: 1000.00 and a period at
                // 250.00 give 1250.00. Taken from the period total each time, so a second closing
                // in the period doesn't count the first session twice.
                total.setCumulPerpetual(round((previous == null ? 0 : previous.getCumulPerpetual()) + total.getCumul()));
                total.setTimestampGDH(new Date());
                // Signed once every other field is set. A null previous signature is passed for
                // the first period of the type.
                total.setSignature(total.computeSignature(previous == null ? null : previous.getSignature()));
                s.exec(exists
                        ? "UPDATE GRAND_TOTAL_PERIODE SET CUMUL = ?, CUMUL_PERPETUAL = ?, TVA5 = ?, TVA10 = ?, TVA20 = ?, "
                                + "SIGNATURE = ?, TIMESTAMP_GDH = ? WHERE ID = ? AND TYPE_PERIODE = ?"
                        : "INSERT INTO GRAND_TOTAL_PERIODE (CUMUL, CUMUL_PERPETUAL, TVA5, TVA10, TVA20, SIGNATURE, "
                                + "TIMESTAMP_GDH, ID, TYPE_PERIODE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        total.getCumul(), total.getCumulPerpetual(), total.getTva5(), total.getTva10(), total.getTva20(),
                        total.getSignature(), total.getTimestampGDH(), id, typePeriode);
                c.commit();
            } catch (BasicException | RuntimeException e) {
                c.rollback();
                throw e;
            } finally {
                c.setAutoCommit(autoCommit);
            }
        } catch (SQLException e) {
            throw new BasicException(e);
        }
    }

    private static double round(double value) {
        // To the cent: 12.3456 gives 12.35.
        return Math.round(value * 100.0) / 100.0;
    }

    /** The order numbers start again from 1. */
    public void resetNumber() throws BasicException {
        // Row 1 of ORDER_NUMBER holds the next number, so storing 1 makes the next order number 1.
        incrementNumber(1);
    }

    /** The paid tickets of [from, to) as CSV: a header line, then one line a ticket. */
    @SuppressWarnings("unchecked")
    public List<String> getTicketsArchive(Date from, Date to) throws BasicException {
        List<String> lines = new ArrayList<>();
        lines.add("id,numero_order,date,type_order,caisse,user_id,mode_payment,sum_total,discount,total");
        // A ticket dated exactly at to falls in the next range. Dates are written as yyyy-MM-dd
        // HH:mm:ss and amounts as Java prints doubles.
        lines.addAll((List<String>) (List<?>) s.list("SELECT ID, NUMERO_ORDER, DATE_TICKET, TYPE_ORDER, CAISSE, USER_ID, "
                + "MODE_PAYMENT, SUM_TOTAL, DISCOUNT, TOTAL FROM TICKETS WHERE STATUS = ? AND DATE_TICKET >= ? "
                + "AND DATE_TICKET < ? ORDER BY DATE_TICKET",
                dr -> dr.getString(1) + "," + dr.getInt(2) + "," + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(dr.getTimestamp(3))
                        + "," + dr.getString(4) + "," + dr.getString(5) + "," + dr.getString(6) + "," + dr.getString(7)
                        + "," + dr.getDouble(8) + "," + dr.getDouble(9) + "," + dr.getDouble(10),
                TicketInfo.STATUS_PAID, from, to));
        return lines;
    }

    // ---- The carte's export and import (CarteService): the catalogue tables, one CSV file each ----

    /** The catalogue tables, with their columns in the order of the columns of their CSV file. */
    public static final String[][] CARTE_TABLES = {
        {"PRINTERS", "ID, NAME, ROLE, TYPE, IP, PORT, PRINTER_NAME, PORT_NAME, BAUD_RATE"},
        {"CATEGORIES", "ID, NAME, COLOR, ORDER_CATEGORY"},
        {"PRODUCTS", PRODUCT_SELECT.substring("SELECT ".length(), PRODUCT_SELECT.indexOf(" FROM "))},
        {"SUPPLEMENTS", "ID, NAME, INGREDIENT"},
        {"SUPPLEMENT_ITEMS", "ID, ID_SUPPLEMENT, NAME, PRICE"},
        {"CARTES", "ID, NAME"},
        {"CARTE_MENUS", "ID_MENU, ID_CARTE, ORDER_CARTE, NUMBER_CARTE"},
        {"CARTE_ITEMS", "ID_CARTE, ID_ITEM, PRICE"},
        {"PRODUCTS_INGREDIENTS", "ID_PRODUCT, ID_INGREDIENT"},
        {"PRODUCTS_SUPPLEMENTS", "ID_PRODUCT, ID_SUPPLEMENT, NUMBER, NUMBER_FREE"}
    };

    /** The rows of the catalogue table (one of CARTE_TABLES), in the order of its key. */
    private List<Object> listCarte(int table, String order, SerializerRead serializer) throws BasicException {
        // Columns are read in their CSV order. PRODUCTS uses PRODUCT_SELECT's list, so
        // ProductInfoExt's reader fits both the catalogue and the export.
        return s.list("SELECT " + CARTE_TABLES[table][1] + " FROM " + CARTE_TABLES[table][0] + " ORDER BY " + order, serializer);
    }

    @SuppressWarnings("unchecked")
    public List<PrinterInfo> getPrinters() throws BasicException {
        // The indexes follow the order of CARTE_TABLES: 0 is PRINTERS, 2 PRODUCTS, up to 9 for
        // PRODUCTS_SUPPLEMENTS.
        return (List<PrinterInfo>) (List<?>) listCarte(0, "ID", PrinterInfo.getSerializerRead());
    }

    @SuppressWarnings("unchecked")
    public List<ProductInfoExt> getAllProducts() throws BasicException {
        return (List<ProductInfoExt>) (List<?>) listCarte(2, "ID", ProductInfoExt.getSerializerRead());
    }

    @SuppressWarnings("unchecked")
    public List<SupplementInfo> getIngredientsAndSupplements() throws BasicException {
        return (List<SupplementInfo>) (List<?>) listCarte(3, "ID", SupplementInfo.getSerializerRead());
    }

    @SuppressWarnings("unchecked")
    public List<SupplementItemInfo> getSupplementItems() throws BasicException {
        return (List<SupplementItemInfo>) (List<?>) listCarte(4, "ID", SupplementItemInfo.getSerializerRead());
    }

    @SuppressWarnings("unchecked")
    public List<CarteInfo> getCartes() throws BasicException {
        return (List<CarteInfo>) (List<?>) listCarte(5, "ID", CarteInfo.getSerializerRead());
    }

    @SuppressWarnings("unchecked")
    public List<CarteMenu> getCarteMenus() throws BasicException {
        return (List<CarteMenu>) (List<?>) listCarte(6, "ID_MENU, ID_CARTE", CarteMenu.getSerializerRead());
    }

    @SuppressWarnings("unchecked")
    public List<CarteItemInfo> getCarteItems() throws BasicException {
        return (List<CarteItemInfo>) (List<?>) listCarte(7, "ID_CARTE, ID_ITEM", CarteItemInfo.getSerializerRead());
    }

    @SuppressWarnings("unchecked")
    public List<ProdustIngredientRelation> getProductsIngredientRelations() throws BasicException {
        return (List<ProdustIngredientRelation>) (List<?>) listCarte(8, "ID_PRODUCT, ID_INGREDIENT",
                ProdustIngredientRelation.getSerializerRead());
    }

    @SuppressWarnings("unchecked")
    public List<ProductSupplementsRelation> getProductsSupplementRelations() throws BasicException {
        return (List<ProductSupplementsRelation>) (List<?>) listCarte(9, "ID_PRODUCT, ID_SUPPLEMENT",
                ProductSupplementsRelation.getSerializerRead());
    }

    /**
     * Replaces the carte: empties the catalogue tables, then inserts the rows given for each (the text values of
     * the CSV columns, "" for none), keeping their ids; the next id of a table follows the highest one.
     */
    public void importCarte(Map<String, List<String[]>> rowsByTable) throws BasicException {
        try {
            Connection c = s.getConnection();
            boolean autoCommit = c.getAutoCommit();
            c.setAutoCommit(false);
            try {
                // Every table is emptied before any is filled. A failure rolls back to the
                // previous carte.
                for (String[] table : CARTE_TABLES) {
                    s.exec("DELETE FROM " + table[0]);
                }
                for (String[] table : CARTE_TABLES) {
                    // One placeholder per column name: 4 names give 4 placeholders.
                    int n = table[1].split(",").length;
                    String insert = "INSERT INTO " + table[0] + " (" + table[1] + ") VALUES ("
                            + String.join(", ", Collections.nCopies(n, "?")) + ")";
                    for (String[] row : rowsByTable.getOrDefault(table[0], new ArrayList<>())) {
                        Object[] values = new Object[n];
                        // A short row leaves its last columns null. Values past the column count
                        // are dropped.
                        for (int i = 0; i < n && i < row.length; i++) {
                            // Values go in as text, and an empty one becomes null.
                            values[i] = row[i].isEmpty() ? null : row[i];
                        }
                        s.exec(insert, values);
                    }
                    // Only tables whose first column is ID restart their counter past the highest
                    // id. A highest id of 12 makes the next one 13, and an empty table restarts at
                    // 1.
                    if (table[1].startsWith("ID,")) {
                        Integer max = (Integer) s.find("SELECT MAX(ID) FROM " + table[0], dr -> dr.getInt(1));
                        s.exec("ALTER TABLE " + table[0] + " ALTER COLUMN ID RESTART WITH " + (max == null ? 1 : max + 1));
                    }
                }
                c.commit();
            } catch (BasicException | RuntimeException e) {
                c.rollback();
                throw e;
            } finally {
                c.setAutoCommit(autoCommit);
            }
        } catch (SQLException e) {
            throw new BasicException(e);
        }
    }

    /** The products of the category with their stock, in their order. */
    @SuppressWarnings("unchecked")
    public List<ProductInfoExt> getProductCatalog(int categoryId) throws BasicException {
        return (List<ProductInfoExt>) (List<?>) s.list(PRODUCT_SELECT + " WHERE CATEGORY = ? ORDER BY ORDER_ITEM, NAME",
                ProductInfoExt.getSerializerRead(), categoryId);
    }

    /** Takes the quantity out of the product's stock; the reason is "sortie" or "casse". */
    public void decreaseStock(Integer productId, Double quantity, String reason, Date date, String userId)
            throws BasicException {
        // The quantity recorded is the one given. Only the stock change carries the minus sign.
        moveStock(productId, -quantity, reason, quantity, date, userId);
    }

    /** Puts the quantity into the product's stock ("entree"). */
    public void increaseStock(Integer productId, Double quantity, Date date, String userId) throws BasicException {
        moveStock(productId, quantity, "entree", quantity, date, userId);
    }

    private void moveStock(int productId, double change, String operation, double quantity, Date date, String userId)
            throws BasicException {
        s.exec("UPDATE PRODUCTS SET QUANTITY = QUANTITY + ? WHERE ID = ?", change, productId);
        s.exec("INSERT INTO STOCK_MOVEMENTS (PRODUCT, QUANTITY, OPERATION, DATE_OPERATION, USER_ID) VALUES (?, ?, ?, ?, ?)",
                productId, quantity, operation, date, userId);
    }

    /** The stock movements, newest first: date, product, operation, quantity, user. */
    @SuppressWarnings("unchecked")
    public List<String[]> getStockMovements() throws BasicException {
        // One formatter per call, used by the row reader.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        // The left join keeps movements whose user isn't in PEOPLE, with a null name. The inner
        // join leaves out those whose product isn't in PRODUCTS.
        return (List<String[]>) (List<?>) s.list("SELECT M.DATE_OPERATION, P.NAME, M.OPERATION, M.QUANTITY, U.NAME "
                + "FROM STOCK_MOVEMENTS M JOIN PRODUCTS P ON P.ID = M.PRODUCT LEFT JOIN PEOPLE U ON U.ID = M.USER_ID "
                + "ORDER BY M.DATE_OPERATION DESC, M.ID DESC",
                dr -> new String[] {format.format(dr.getTimestamp(1)), dr.getString(2), dr.getString(3),
                    Formats.DOUBLE.formatValue(dr.getDouble(4)), dr.getString(5)});
    }

    // ---- Pending orders for the table plan and the order follow-up; a customer's last order and turnover ----

    /** The columns of TICKETS (with table, user, customer, driver) in the order TicketInfo.getSerializerRead() reads them. */
    public static final String TICKET_SELECT = "SELECT T.ID, T.NUMERO_ORDER, T.DATE_TICKET, T.TYPE_ORDER, "
            + "T.TABLE_ID, P.NUMERO, P.AVAILABLE, T.BIPPER, T.USER_ID, U.NAME, T.CAISSE, "
            + "T.CUSTOMER_ID, C.NAME, C.PHONE, C.PHONE2, C.EMAIL, T.ADDRESS_ID, T.LIVREUR_ID, L.NAME, "
            + "T.TEMPS_LV, T.MODE_PAYMENT, T.STATUS, T.DISCOUNT, T.TYPE_DISCOUNT "
            + "FROM TICKETS T LEFT OUTER JOIN PLACES P ON P.ID = T.TABLE_ID LEFT OUTER JOIN PEOPLE U ON U.ID = T.USER_ID "
            + "LEFT OUTER JOIN CUSTOMERS C ON C.ID = T.CUSTOMER_ID LEFT OUTER JOIN LIVREURS L ON L.ID = T.LIVREUR_ID";

    /** The tables of the restaurant, by number; those holding a pending order are not available. */
    @SuppressWarnings("unchecked")
    public List<TableInfo> getTables() throws BasicException {
        return (List<TableInfo>) (List<?>) s.list("SELECT ID, NUMERO, AVAILABLE FROM PLACES ORDER BY NUMERO",
                TableInfo.getSerializerRead());
    }

    /** The pending orders, oldest first, each with its lines. */
    @SuppressWarnings("unchecked")
    public List<TicketInfo> loadTicketsAttente() throws BasicException {
        // One query for the tickets, then one set of queries per ticket for its lines.
        List<TicketInfo> tickets = (List<TicketInfo>) (List<?>) s.list(
                TICKET_SELECT + " WHERE T.STATUS = ? ORDER BY T.DATE_TICKET", TicketInfo.getSerializerRead(),
                TicketInfo.STATUS_PENDING);
        for (TicketInfo ticket : tickets) {
            ticket.setLines(loadLines(ticket.getId()));
        }
        return tickets;
    }

    /** The pending order on the table, with its lines, or null. */
    public TicketInfo loadTicketAttenteTable(int tableId) throws BasicException {
        // With more than one pending order on the table, the latest is found.
        TicketInfo ticket = (TicketInfo) s.find(TICKET_SELECT + " WHERE T.STATUS = ? AND T.TABLE_ID = ? "
                + "ORDER BY T.DATE_TICKET DESC", TicketInfo.getSerializerRead(), TicketInfo.STATUS_PENDING, tableId);
        if (ticket != null) {
            ticket.setLines(loadLines(ticket.getId()));
        }
        return ticket;
    }

    /** The customer's last order (its lines left empty), or null. */
    public TicketInfo loadTicketCustomer(int customerId) throws BasicException {
        return (TicketInfo) s.find(TICKET_SELECT + " WHERE T.CUSTOMER_ID = ? ORDER BY T.DATE_TICKET DESC",
                TicketInfo.getSerializerRead(), customerId);
    }

    /** The customer's turnover: the total of its paid orders. */
    public double getCAByCustomer(int customerId) throws BasicException {
        // SUM is null when the customer has no paid order, which gives 0.
        Double ca = (Double) s.find("SELECT SUM(TOTAL) FROM TICKETS WHERE CUSTOMER_ID = ? AND STATUS = ?",
                dr -> dr.getDouble(1), customerId, TicketInfo.STATUS_PAID);
        return ca == null ? 0.0 : ca;
    }

    // ---- Caisse pop-ups: new products and categories, the choices of the options pop-up ----

    /**
     * Inserts the product typed in the caisse (name, barcode, category, tax, sell price, the order types it is
     * sold in, its position and stock quantity) and returns it as stored, with its id.
     */
    public ProductInfoExt addProduct(ProductInfoExt p) throws BasicException, SQLException {
        // Only these columns are set, so the others take the table's defaults. It is read back so
        // the result has its id and matches a loaded product.
        int id = s.insert("INSERT INTO PRODUCTS (NAME, CODE, CATEGORY, TAX_ID, PRICE_SELL, SP, EMP, LV, BAR, TERASSE, "
                + "HAPPY_HOUR, ORDER_ITEM, QUANTITY) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                p.getName(), p.getCode(), p.getCategoryid(), p.getTaxCategoryID(), p.getPriceSell(), p.isSp(),
                p.isEmp(), p.isLv(), p.isBar(), p.isTerasse(), p.isHappy_hour(), p.getOrder_item(), p.getQuantity());
        return getProductInfoById(id);
    }

    /** Inserts the category typed in the caisse (name and position). */
    public void addCategory(CategoryInfo category) throws BasicException, SQLException {
        s.insert("INSERT INTO CATEGORIES (NAME, COLOR, ORDER_CATEGORY) VALUES (?, ?, ?)",
                category.getName(), category.getColor(), category.getOrdercategory());
    }

    /** The items of a supplement group, by name. */
    @SuppressWarnings("unchecked")
    public List<SupplementItemInfo> getItemsBySupplement(int idSupplement) throws BasicException {
        return (List<SupplementItemInfo>) (List<?>) s.list(
                "SELECT ID, ID_SUPPLEMENT, NAME, PRICE FROM SUPPLEMENT_ITEMS WHERE ID_SUPPLEMENT = ? ORDER BY NAME",
                SupplementItemInfo.getSerializerRead(), idSupplement);
    }

    /** The products that can be chosen in a course of the menus, in their order. */
    @SuppressWarnings("unchecked")
    public List<ProductInfoExt> getProductsByCarte(int idCarte) throws BasicException {
        return (List<ProductInfoExt>) (List<?>) s.list(
                PRODUCT_SELECT + " WHERE ID IN (SELECT ID_ITEM FROM CARTE_ITEMS WHERE ID_CARTE = ?) ORDER BY ORDER_ITEM, NAME",
                ProductInfoExt.getSerializerRead(), idCarte);
    }

    // ---- Payments: payments of a ticket, lines paid, meal vouchers ----

    /** Stores payments of the ticket (a part paid, or the whole). */
    public void addPaymentTicket(TicketInfo ticket, List<PaymentInfo> payments) throws BasicException {
        Date now = new Date();
        // All the payments of one call share the same time.
        for (PaymentInfo payment : payments) {
            s.exec("INSERT INTO PAYMENTS (TICKET_ID, NAME, TOTAL, PAID, TENDERED, AMOUNT_CHANGE, DATE_PAYMENT) "
                    + "VALUES (?, ?, ?, ?, ?, ?, ?)", ticket.getId(), payment.getName(), payment.getTotal(),
                    payment.getPaid(), payment.getTendered(), payment.getChange(), now);
        }
    }

    /** Marks the saved lines paid. */
    public void paidLines(Collection<TicketLineInfo> lines) throws BasicException {
        for (TicketLineInfo line : lines) {
            // Each line is updated by its saved id, so the lines must have been written first
            // (insertLine gives them their id).
            s.exec("UPDATE TICKETLINES SET IS_PAID = TRUE WHERE ID = ?", line.getID());
            line.setPaid(true);
        }
    }

    /** The lines of the ticket kept outside TICKETLINES: none here, every saved line is read by loadLines. */
    public List<TicketLineInfo> getTicketLineExterne(String ticketId) throws BasicException {
        return new ArrayList<>();
    }

    /** The meal voucher already taken, or null. */
    public TicketResto getTicketResto(String number) throws BasicException {
        return (TicketResto) s.find("SELECT NUMBER, AMOUNT, VALIDITY_YEAR FROM TICKETS_RESTO WHERE NUMBER = ?",
                TicketResto.getSerializerRead(), number);
    }

    /** Keeps the meal voucher as taken. */
    public void addTicketResto(TicketResto ticket) throws BasicException {
        // Kept with the time it was taken.
        s.exec("INSERT INTO TICKETS_RESTO (NUMBER, AMOUNT, VALIDITY_YEAR, DATE_USED) VALUES (?, ?, ?, ?)",
                ticket.getNumber(), ticket.getAmount(), ticket.getValidityYear(), new Date());
    }

    // ---- Statistics: the paid tickets from start (included) to end (excluded) ----

    private static final String PAID_BETWEEN = " WHERE T.STATUS = 'paid' AND T.DATE_TICKET >= ? AND T.DATE_TICKET < ?";

    /**
     * The business day of a ticket as a SQL expression: its date once the day's first hour (the hour of start)
     * is taken off, so that a sale after midnight counts in the day it closes.
     */
    private static String businessDay(Date start) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(start);
        // Only the hour of start is used. With start at 06:00, each ticket is moved 6 hours back,
        // so one at 02:00 counts in the day before; the minutes of start are ignored.
        return "{fn TIMESTAMPADD(SQL_TSI_HOUR, " + (-cal.get(Calendar.HOUR_OF_DAY)) + ", T.DATE_TICKET)}";
    }

    /** The products sold, most sold first. */
    @SuppressWarnings("unchecked")
    public List<ProduitStatistic> loadSatisticProducts(Date start, Date end) throws BasicException {
        // A line's value is price times quantity less its own discount, with the order's discount
        // not taken off. Lines are grouped by name, so products sharing a name add up.
        return (List<ProduitStatistic>) (List<?>) s.list("SELECT L.NAME, SUM(L.MULTIPLY), "
                + "SUM(L.PRICE * L.MULTIPLY - L.DISCOUNT) FROM TICKETLINES L JOIN TICKETS T ON T.ID = L.TICKET_ID"
                + PAID_BETWEEN + " GROUP BY L.NAME ORDER BY 2 DESC, 1", ProduitStatistic.getSerializerRead(), start, end);
    }

    /** The quantities sold by category of product. */
    @SuppressWarnings("unchecked")
    public List<CategoryStatisticInfo> loadSatisticCategory(Date start, Date end) throws BasicException {
        // Lines whose product is not in PRODUCTS, or whose category is not in CATEGORIES, drop out
        // of the inner joins.
        return (List<CategoryStatisticInfo>) (List<?>) s.list("SELECT C.NAME, SUM(L.MULTIPLY) FROM TICKETLINES L "
                + "JOIN TICKETS T ON T.ID = L.TICKET_ID JOIN PRODUCTS P ON P.ID = L.PRODUCT_ID "
                + "JOIN CATEGORIES C ON C.ID = P.CATEGORY" + PAID_BETWEEN + " GROUP BY C.NAME ORDER BY C.NAME",
                CategoryStatisticInfo.getSerializerRead(), start, end);
    }

    /** The number of orders by type of order. */
    @SuppressWarnings("unchecked")
    public List<OrderStatisticInfo> loadSatisticOrder(Date start, Date end) throws BasicException {
        return (List<OrderStatisticInfo>) (List<?>) s.list("SELECT T.TYPE_ORDER, COUNT(*) FROM TICKETS T"
                + PAID_BETWEEN + " GROUP BY T.TYPE_ORDER ORDER BY T.TYPE_ORDER",
                OrderStatisticInfo.getSerializerRead(), start, end);
    }

    /** The orders and turnover by hour of the day (0-23). */
    @SuppressWarnings("unchecked")
    public List<HourInfo> loadSatisticByHour(Date start, Date end) throws BasicException {
        // Hours with no paid ticket are absent. There is no ORDER BY, so the rows are not sorted
        // by hour.
        return (List<HourInfo>) (List<?>) s.list("SELECT COUNT(*), SUM(T.TOTAL), HOUR(T.DATE_TICKET) FROM TICKETS T"
                + PAID_BETWEEN + " GROUP BY HOUR(T.DATE_TICKET)", HourInfo.getSerializerRead(), start, end);
    }

    /** The orders and turnover by business day. */
    @SuppressWarnings("unchecked")
    public List<DayInfo> loadSatisticByWeek(Date start, Date end) throws BasicException {
        // The same expression in SELECT and GROUP BY, so each row is one business day.
        String day = "DATE(" + businessDay(start) + ")";
        return (List<DayInfo>) (List<?>) s.list("SELECT " + day + ", COUNT(*), SUM(T.TOTAL) FROM TICKETS T"
                + PAID_BETWEEN + " GROUP BY " + day, DayInfo.getSerializerRead(), start, end);
    }

    /** The orders and turnover by business day; HourInfo.getHour() is the day of the month. */
    @SuppressWarnings("unchecked")
    public List<HourInfo> loadSatisticByMonth(Date start, Date end) throws BasicException {
        // DAY gives the day of the month of the business day; it is read into the hour field.
        String day = "DAY(" + businessDay(start) + ")";
        return (List<HourInfo>) (List<?>) s.list("SELECT COUNT(*), SUM(T.TOTAL), " + day + " FROM TICKETS T"
                + PAID_BETWEEN + " GROUP BY " + day, HourInfo.getSerializerRead(), start, end);
    }

    // ---- Caisse pop-ups for orders: the tickets of the day (recall, invoice) ----

    /** The tickets of the day (those of the cash session), the latest first, each with its lines. */
    @SuppressWarnings("unchecked")
    public List<TicketInfo> getTicketsOfDay(String caisse) throws BasicException {
        List<TicketInfo> tickets = (List<TicketInfo>) (List<?>) s.list(
                TICKET_SELECT + " WHERE T.CAISSE = ? ORDER BY T.DATE_TICKET DESC, T.NUMERO_ORDER DESC",
                TicketInfo.getSerializerRead(), caisse);
        for (TicketInfo ticket : tickets) {
            ticket.setLines(loadLines(ticket.getId()));
            // Only the name, paid and tendered amounts are read back. A "Cashdro" payment is
            // rebuilt as its own type.
            ticket.setPayments((List<PaymentInfo>) (List<?>) s.list("SELECT NAME, PAID, TENDERED FROM PAYMENTS "
                    + "WHERE TICKET_ID = ? ORDER BY ID", dr -> "Cashdro".equals(dr.getString(1))
                    ? new PaymentCashDroInfo(dr.getDouble(2), dr.getDouble(3))
                    : new PaymentInfoNamed(dr.getDouble(2), dr.getString(1), dr.getDouble(3)), ticket.getId()));
        }
        return tickets;
    }

    // The caisse screen: what its orders need beside the saving above.

    /** Stores how many lines the kitchen ticket of the order had when it was printed. */
    public void saveNbrLines(String ticketId, int nbrLines) throws BasicException {
        s.exec("UPDATE TICKETS SET NBR_LINES = ? WHERE ID = ?", nbrLines, ticketId);
    }

    /**
     * Stores a pending order taken back and changed: its row and lines rewritten, still pending, its table
     * taken; its delivery driver becomes livreurId when one is given. The order keeps the waiter who took it
     * (user is who changed it).
     */
    public void updateTicket(TicketInfo ticket, String location, Integer livreurId, AppUser user)
            throws BasicException {
        // The stored SERVEUR flag is kept. A ticket not found (null) or stored as 1 is saved as
        // taken by a waiter.
        Integer serveur = (Integer) s.find("SELECT SERVEUR FROM TICKETS WHERE ID = ?", dr -> dr.getInt(1), ticket.getId());
        try {
            // saveTicketAttente commits on its own. The driver update below runs outside that
            // transaction.
            saveTicketAttente(ticket, location, serveur == null || serveur == 1);
        } catch (SQLException e) {
            throw new BasicException(e);
        }
        if (livreurId != null) {
            s.exec("UPDATE TICKETS SET LIVREUR_ID = ? WHERE ID = ?", livreurId, ticket.getId());
        }
    }

    /**
     * After some lines of a pending order were paid (paidLines): when none is left to pay, the order is paid
     * and its table freed; otherwise it stays pending.
     */
    public void paidTicketAttente(TicketInfo ticket, String location) throws BasicException {
        // Lines left for later are not waited for: an order whose only unpaid lines are deferred
        // counts as fully paid.
        Integer left = (Integer) s.find("SELECT COUNT(*) FROM TICKETLINES WHERE TICKET_ID = ? AND IS_PAID = FALSE "
                + "AND IS_NEXT = FALSE", dr -> dr.getInt(1), ticket.getId());
        // A null count is taken as lines still to pay.
        if (left != null && left == 0) {
            // The table is freed before the status changes. A ticket with no table matches no
            // place.
            s.exec("UPDATE PLACES SET AVAILABLE = TRUE WHERE ID = (SELECT TABLE_ID FROM TICKETS WHERE ID = ?)",
                    ticket.getId());
            // The in-memory status changes only when the ticket row was updated.
            if (s.exec("UPDATE TICKETS SET STATUS = ?, LOCATION = ? WHERE ID = ?", TicketInfo.STATUS_PAID, location,
                    ticket.getId()) > 0) {
                ticket.setStatus(TicketInfo.STATUS_PAID);
            }
        }
    }

    /** Frees the table. */
    public void setAvailableTable(int tableId) throws BasicException {
        s.exec("UPDATE PLACES SET AVAILABLE = TRUE WHERE ID = ?", tableId);
    }

    /** The photos of the kiosk's home page, in the order they were added. */
    @SuppressWarnings("unchecked")
    public List<PhotoDispaly> getHomeBornePhoto() throws BasicException {
        return (List<PhotoDispaly>) (List<?>) s.list("SELECT PATH FROM PHOTOS_BORNE ORDER BY ID",
                PhotoDispaly.getSerializerRead());
    }
}
