package com.telvozo.dao;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.ticket.CarteOrderInfo;
import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.SupplementItemInfo;
import com.telvozo.pos.ticket.SupplementProduct;
import com.telvozo.pos.ticket.UserInfo;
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
}
