package com.telvozo.dao;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.ticket.CarteOrderInfo;
import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.LivreurInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.SupplementItemInfo;
import com.telvozo.pos.ticket.SupplementProduct;
import com.telvozo.pos.ticket.TableInfo;
import com.telvozo.pos.ticket.TaxInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.ticket.UserInfo;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The sales data: cash sessions, tickets, products and stock.
 */
public class DataLogicSales {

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
        switch (typeCode == null ? "" : typeCode) {
            case "sp":          flag = "SP"; break;
            case "emp":         flag = "EMP"; break;
            case "lv":          flag = "LV"; break;
            case "bar":         flag = "BAR"; break;
            case "terasse":     flag = "TERASSE"; break;
            case "happy_hour":  flag = "HAPPY_HOUR"; break;
            default:            throw new BasicException("Unknown order type: " + typeCode);
        }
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
        Integer number = (Integer) s.find("SELECT NUMERO FROM ORDER_NUMBER WHERE ID = 1", dr -> dr.getInt(1));
        return number == null ? 1 : number;
    }

    /** Stores the number the next order gets. */
    public void incrementNumber(int number) throws BasicException {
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
        for (TicketLineInfo line : ticket.getLines()) {
            if (!line.isNext()) {
                line.setPaid(true);
            }
        }
        Connection c = s.getConnection();
        boolean autoCommit = c.getAutoCommit();
        c.setAutoCommit(false);
        try {
            writeTicket(ticket, location, numberPrint, serveur);
            Date now = new Date();
            for (PaymentInfo payment : ticket.getPayments()) {
                s.exec("INSERT INTO PAYMENTS (TICKET_ID, NAME, TOTAL, PAID, TENDERED, AMOUNT_CHANGE, DATE_PAYMENT) "
                        + "VALUES (?, ?, ?, ?, ?, ?, ?)", ticket.getId(), payment.getName(), payment.getTotal(),
                        payment.getPaid(), payment.getTendered(), payment.getChange(), now);
            }
            if (ticket.getTable() != null) {
                s.exec("UPDATE PLACES SET AVAILABLE = TRUE WHERE ID = ?", ticket.getTable().getId());
            }
            c.commit();
        } catch (Exception e) {
            c.rollback();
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
            writeTicket(ticket, location, null, serveur);
            if (ticket.getTable() != null) {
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
        if (s.find("SELECT ID FROM TICKETS WHERE ID = ?", dr -> dr.getString(1), t.getId()) != null) {
            s.exec("UPDATE TICKETS SET " + columns + (numberPrint == null ? "" : ", NBR_PRINT = ?") + " WHERE ID = ?",
                    concat(values, numberPrint == null ? new Object[] {t.getId()} : new Object[] {numberPrint, t.getId()}));
            s.exec("DELETE FROM TICKETLINES WHERE TICKET_ID = ?", t.getId());
        } else {
            s.exec("INSERT INTO TICKETS (NUMERO_ORDER, DATE_TICKET, TYPE_ORDER, TABLE_ID, BIPPER, USER_ID, CAISSE, "
                    + "CUSTOMER_ID, ADDRESS_ID, LIVREUR_ID, TEMPS_LV, MODE_PAYMENT, STATUS, SUM_TOTAL, DISCOUNT, "
                    + "TYPE_DISCOUNT, TOTAL, LOCATION, SERVEUR, NBR_PRINT, ID) "
                    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    concat(values, new Object[] {numberPrint == null ? 0 : numberPrint, t.getId()}));
        }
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
        int lineId = s.insert("INSERT INTO TICKETLINES (TICKET_ID, LINE_NUMBER, PRODUCT_ID, NAME, MULTIPLY, PRICE, "
                + "TAX_ID, TAX_RATE, DISCOUNT, LABEL_DISCOUNT, NOTE, SIZE_PRODUCT, IS_MENU, IS_DIVER, IS_PAID, "
                + "IS_NEXT, NEXT_RETOURN, HT_AMOUNT, TAX_AMOUNT, PRINTER_ID) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                ticketId, number, line.getProductID(), line.getNameProduct(), line.getMultiply(), line.getPrice(),
                line.getTax() == null ? null : line.getTax().getId(), line.getTaxRate(), line.getDiscount(),
                line.getLabelDiscount(), line.getNote(), line.getSizeProduct(), line.isMenu(), line.isDiver(),
                line.isPaid(), line.isNext(), line.getNextRetourn(), line.getHtAmount(), line.getTaxAmount(),
                line.getPrinterID());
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

    // ---- Caisse pop-ups for orders: the tables, the tickets of the day ----

    /** The columns of TICKETS (with the table, the user and the driver) in the order TicketInfo.getSerializerRead() reads them. */
    private static final String TICKET_SELECT = "SELECT T.ID, T.NUMERO_ORDER, T.DATE_TICKET, T.TYPE_ORDER, T.TABLE_ID, "
            + "P.NUMERO, P.AVAILABLE, T.BIPPER, T.USER_ID, U.NAME, T.CAISSE, T.ADDRESS_ID, T.LIVREUR_ID, L.NAME, "
            + "T.TEMPS_LV, T.MODE_PAYMENT, T.STATUS, T.DISCOUNT, T.TYPE_DISCOUNT FROM TICKETS T "
            + "LEFT OUTER JOIN PLACES P ON P.ID = T.TABLE_ID LEFT OUTER JOIN PEOPLE U ON U.ID = T.USER_ID "
            + "LEFT OUTER JOIN LIVREURS L ON L.ID = T.LIVREUR_ID";

    /** Every table of the restaurant, by number. */
    @SuppressWarnings("unchecked")
    public List<TableInfo> getTables() throws BasicException {
        return (List<TableInfo>) (List<?>) s.list("SELECT ID, NUMERO, AVAILABLE FROM PLACES ORDER BY NUMERO",
                TableInfo.getSerializerRead());
    }

    /** The tickets of the day (those of the cash session), the latest first, each with its lines. */
    @SuppressWarnings("unchecked")
    public List<TicketInfo> getTicketsOfDay(String caisse) throws BasicException {
        List<TicketInfo> tickets = (List<TicketInfo>) (List<?>) s.list(
                TICKET_SELECT + " WHERE T.CAISSE = ? ORDER BY T.DATE_TICKET DESC, T.NUMERO_ORDER DESC",
                TicketInfo.getSerializerRead(), caisse);
        for (TicketInfo ticket : tickets) {
            ticket.setLines(loadLines(ticket.getId()));
        }
        return tickets;
    }
}
