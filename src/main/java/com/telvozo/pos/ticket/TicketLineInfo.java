package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.format.Formats;
import java.util.ArrayList;
import java.util.List;

/**
 * A line of a ticket (table TICKETLINES).
 *
 * The price is the unit price with tax, the supplements chosen already in it; the discount is an amount off
 * the whole line. So the line is worth price x multiply - discount (getPriceAfterDiscount), tax included.
 * A "next" line is no product: it is the separator of the course that comes later (its text is nextRetourn).
 * A "diver" line is a product typed at the till (no product id: -1).
 */
public class TicketLineInfo {

    private int id = -1;
    private int productID = -1;
    private String nameProduct;
    private double multiply;
    private double price;
    private TaxInfo tax;
    private double taxRate;
    private double discount;
    private String labelDiscount;
    private String note;
    private String sizeProduct;
    private boolean menu;
    private boolean diver;
    private boolean paid;
    private boolean next;
    private String nextRetourn;
    private double htAmount;
    private double taxAmount;
    private int printerID = -1;
    private int printerLabel = -1;
    private String typeUpdate;

    private List<ItemOrderInfo> listIngredients = new ArrayList<>();
    private List<OptionItemOrder> listSupplements = new ArrayList<>();
    private List<ProductTicket> listProducts = new ArrayList<>();
    private List<SupplementItemInfo> listIngredientsIN = new ArrayList<>();

    // what changed in a menu line since it was saved (for the kitchen ticket of an update)
    private List<ProductTicket> listNew = new ArrayList<>();
    private List<ProductTicket> listUpdate = new ArrayList<>();
    private List<ProductTicket> listDelete = new ArrayList<>();

    /** An empty line: the callers make "next" separator lines of it. */
    public TicketLineInfo() {
    }

    /** A product typed at the till ("Produit Divers"). */
    public TicketLineInfo(String nameProduct, double multiply, double price, TaxInfo tax, double taxRate, boolean diver,
            List<ItemOrderInfo> listIngredients, List<OptionItemOrder> listSupplements, List<ProductTicket> listProducts) {
        this.nameProduct = nameProduct;
        this.multiply = multiply;
        this.price = price;
        this.tax = tax;
        this.taxRate = taxRate;
        this.diver = diver;
        setListIngredients(listIngredients);
        setListSupplements(listSupplements);
        setListProducts(listProducts);
    }

    /** A line of a product of the catalogue. */
    public TicketLineInfo(ProductInfoExt product, double multiply, double price, TaxInfo tax,
            List<ItemOrderInfo> listIngredients, List<OptionItemOrder> listSupplements, Boolean menu, double taxRate,
            List<ProductTicket> listProducts, String sizeProduct, double discount, String note, boolean diver,
            String labelDiscount) {
        this.productID = product.getID();
        this.nameProduct = product.getName();
        this.multiply = multiply;
        this.price = price;
        this.tax = tax;
        this.taxRate = taxRate;
        this.menu = Boolean.TRUE.equals(menu);
        this.sizeProduct = sizeProduct;
        this.discount = discount;
        this.note = note;
        this.diver = diver;
        this.labelDiscount = labelDiscount;
        setListIngredients(listIngredients);
        setListSupplements(listSupplements);
        setListProducts(listProducts);
    }

    /** A copy with copies of the lists (the options themselves are not changed by the callers, so they are shared). */
    TicketLineInfo copyTicketLine() {
        TicketLineInfo l = new TicketLineInfo();
        l.id = id;
        l.productID = productID;
        l.nameProduct = nameProduct;
        l.multiply = multiply;
        l.price = price;
        l.tax = tax;
        l.taxRate = taxRate;
        l.discount = discount;
        l.labelDiscount = labelDiscount;
        l.note = note;
        l.sizeProduct = sizeProduct;
        l.menu = menu;
        l.diver = diver;
        l.paid = paid;
        l.next = next;
        l.nextRetourn = nextRetourn;
        l.htAmount = htAmount;
        l.taxAmount = taxAmount;
        l.printerID = printerID;
        l.printerLabel = printerLabel;
        l.typeUpdate = typeUpdate;
        l.listIngredients = new ArrayList<>(listIngredients);
        l.listSupplements = new ArrayList<>(listSupplements);
        l.listProducts = new ArrayList<>(listProducts);
        l.listIngredientsIN = new ArrayList<>(listIngredientsIN);
        l.listNew = new ArrayList<>(listNew);
        l.listUpdate = new ArrayList<>(listUpdate);
        l.listDelete = new ArrayList<>(listDelete);
        return l;
    }

    /** The id of the saved line, -1 while it is not saved. */
    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    public int getProductID() {
        return productID;
    }

    public String getNameProduct() {
        return nameProduct;
    }

    public double getMultiply() {
        return multiply;
    }

    public void setMultiply(double multiply) {
        this.multiply = multiply;
    }

    /** The unit price, tax and supplements included. */
    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public TaxInfo getTax() {
        return tax;
    }

    /** The VAT rate as a fraction (0.1 for 10 %). */
    public double getTaxRate() {
        return taxRate;
    }

    /** The discount of the line: an amount off the whole line. */
    public double getDiscount() {
        return discount;
    }

    /** The same value as getDiscount(). */
    public double getValueDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public String getLabelDiscount() {
        return labelDiscount;
    }

    public void setLabelDiscount(String labelDiscount) {
        this.labelDiscount = labelDiscount;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /** "junior", "senior", "mega", or null. */
    public String getSizeProduct() {
        return sizeProduct;
    }

    public boolean isMenu() {
        return menu;
    }

    public boolean isDiver() {
        return diver;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public boolean isNext() {
        return next;
    }

    public void setNext(boolean next) {
        this.next = next;
    }

    public String getNextRetourn() {
        return nextRetourn;
    }

    public void setNextRetourn(String nextRetourn) {
        this.nextRetourn = nextRetourn;
    }

    public double getHtAmount() {
        return htAmount;
    }

    public void setHtAmount(double htAmount) {
        this.htAmount = htAmount;
    }

    public double getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(double taxAmount) {
        this.taxAmount = taxAmount;
    }

    /** The kitchen printer of the line, -1 for none. */
    public int getPrinterID() {
        return printerID;
    }

    public void setPrinterID(int printerID) {
        this.printerID = printerID;
    }

    /** The label printer of the line, -1 for none. */
    public int getPrinterLabel() {
        return printerLabel;
    }

    public void setPrinterLabel(int printerLabel) {
        this.printerLabel = printerLabel;
    }

    /** "add" or "update" on the kitchen ticket of an order update. */
    public String getTypeUpdate() {
        return typeUpdate;
    }

    public void setTypeUpdate(String typeUpdate) {
        this.typeUpdate = typeUpdate;
    }

    public List<ItemOrderInfo> getListIngredients() {
        return listIngredients;
    }

    public void setListIngredients(List<ItemOrderInfo> listIngredients) {
        this.listIngredients = listIngredients == null ? new ArrayList<>() : listIngredients;
    }

    public List<OptionItemOrder> getListSupplements() {
        return listSupplements;
    }

    public void setListSupplements(List<OptionItemOrder> listSupplements) {
        this.listSupplements = listSupplements == null ? new ArrayList<>() : listSupplements;
    }

    public List<ProductTicket> getListProducts() {
        return listProducts;
    }

    public void setListProducts(List<ProductTicket> listProducts) {
        this.listProducts = listProducts == null ? new ArrayList<>() : listProducts;
    }

    /** The ingredients of the product (from the catalogue), for the label printer. */
    public List<SupplementItemInfo> getListIngredientsIN() {
        return listIngredientsIN;
    }

    public void setListIngredientsIN(List<SupplementItemInfo> listIngredientsIN) {
        this.listIngredientsIN = listIngredientsIN == null ? new ArrayList<>() : listIngredientsIN;
    }

    public List<ProductTicket> getListNew() {
        return listNew;
    }

    public List<ProductTicket> getListUpdate() {
        return listUpdate;
    }

    public List<ProductTicket> getListDelete() {
        return listDelete;
    }

    /** The value of the line, tax included: price x multiply - discount, to the cent. A "next" line is worth 0. */
    public double getPriceAfterDiscount() {
        if (next) {
            return 0.0;
        }
        return round(price * multiply - discount);
    }

    private double getSubValue() {
        return getPriceAfterDiscount() / (1.0 + taxRate);
    }

    private double getTaxValue() {
        return getPriceAfterDiscount() - getSubValue();
    }

    static double round(double value) {
        return Math.round(value * 100.0) / 100.0;
    }

    public String printName() {
        return nameProduct == null ? "" : nameProduct;
    }

    public String printMultiply() {
        return Formats.DOUBLE.formatValue(multiply);
    }

    /** The unit price without tax. */
    public String printPrice() {
        return Formats.CURRENCY.formatValue(price / (1.0 + taxRate));
    }

    /** The unit price with tax. */
    public String printPriceTax() {
        return Formats.CURRENCY.formatValue(price);
    }

    /** The tax of the line. */
    public String printTax() {
        return Formats.CURRENCY.formatValue(getTaxValue());
    }

    /** The value of the line, tax included. */
    public String printValue() {
        return Formats.CURRENCY.formatValue(getPriceAfterDiscount());
    }

    /**
     * Reads the columns of TICKETLINES L left joined with TAXES T:
     * L.ID, L.PRODUCT_ID, L.NAME, L.MULTIPLY, L.PRICE, L.TAX_ID, T.NAME, L.TAX_RATE, L.DISCOUNT, L.LABEL_DISCOUNT,
     * L.NOTE, L.SIZE_PRODUCT, L.IS_MENU, L.IS_DIVER, L.IS_PAID, L.IS_NEXT, L.NEXT_RETOURN, L.HT_AMOUNT,
     * L.TAX_AMOUNT, L.PRINTER_ID. The lists of the line are left empty.
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                TicketLineInfo l = new TicketLineInfo();
                l.id = dr.getInt(1);
                l.productID = intOr(dr.getInt(2), -1);
                l.nameProduct = dr.getString(3);
                l.multiply = doubleOr(dr.getDouble(4));
                l.price = doubleOr(dr.getDouble(5));
                Integer taxId = dr.getInt(6);
                l.taxRate = doubleOr(dr.getDouble(8));
                l.tax = taxId == null ? null : new TaxInfo(taxId, dr.getString(7), l.taxRate);
                l.discount = doubleOr(dr.getDouble(9));
                l.labelDiscount = dr.getString(10);
                l.note = dr.getString(11);
                l.sizeProduct = dr.getString(12);
                l.menu = intOr(dr.getInt(13), 0) == 1;
                l.diver = intOr(dr.getInt(14), 0) == 1;
                l.paid = intOr(dr.getInt(15), 0) == 1;
                l.next = intOr(dr.getInt(16), 0) == 1;
                l.nextRetourn = dr.getString(17);
                l.htAmount = doubleOr(dr.getDouble(18));
                l.taxAmount = doubleOr(dr.getDouble(19));
                l.printerID = intOr(dr.getInt(20), -1);
                return l;
            }
        };
    }

    private static int intOr(Integer value, int def) {
        return value == null ? def : value;
    }

    private static double doubleOr(Double value) {
        return value == null ? 0.0 : value;
    }
}
