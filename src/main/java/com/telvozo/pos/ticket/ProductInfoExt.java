/*
 * Mutable product record, filled either by getSerializerRead, which assigns 47 columns in field
 * declaration order, or by the no-argument constructor and the setters. It keeps a base sell price
 * and, for each order type (sp, emp, lv, bar, terasse, happy hour), a flat price, a flag and three
 * size prices. The class only stores these prices and chooses none of them. getEntetOfCSV and
 * getProductAsString export the same 47 fields in the same order, so the header and each row line
 * up column by column.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.IKeyed;
import com.telvozo.data.loader.SerializerRead;

/**
 * A product of the catalogue (a row of PRODUCTS).
 * The sell price (m_dPriceSell) is the price of the product; when different_price is set the
 * caisse overwrites it with the price of the current order type (price_sp ... price_happy_hour),
 * and with a size price (price_junior ... price_happy_mega) when many_size is set.
 * printerID and printerLabel are -1 when the product goes to no kitchen printer / no label printer.
 */
public class ProductInfoExt implements IKeyed {

    /**
     * The primary key, which getKey also returns boxed.
     */
    private int id;
    private String name;
    private String code;
    private int categoryid;
    private int taxCategoryID;
    /**
     * The only stored price that callers may overwrite. getPriceSell and getM_dPriceSell both read
     * it, and setPriceSell changes it in place for every holder of this object.
     */
    private double m_dPriceSell;
    /**
     * Has no setter; only the reader sets it, from column 7.
     */
    private boolean different_price;
    /**
     * Read from columns 8-13 in this order. The suffixes sp, emp, lv, bar, terasse and happy are
     * reused by the flags and size prices below.
     */
    private double price_sp;
    private double price_emp;
    private double price_lv;
    private double price_bar;
    private double price_terasse;
    private double price_happy_hour;
    /**
     * One flag per order type, read from columns 14-19. Unlike the prices, these flags have
     * setters.
     */
    private boolean sp;
    private boolean emp;
    private boolean lv;
    private boolean bar;
    private boolean terasse;
    private boolean happy_hour;
    /**
     * Exported through csv, so a value such as 255,0,0 is written in quotes and stays one CSV
     * field.
     */
    private String color;
    private int order_item;
    /**
     * True only for a column 22 value of 1; it has no setter.
     */
    private boolean menu;
    /**
     * Starts at -1, so a product built with the no-argument constructor goes to no printer until
     * the reader sets it.
     */
    private int printerID = -1;
    private int printerLabel = -1;
    /**
     * Read as a double, so fractional values such as 0.5 are kept.
     */
    private double quantity;
    private boolean many_size;
    /**
     * Size prices without an order type; the 18 fields after them pair each of the six order types
     * with one of the three sizes.
     */
    private double price_junior;
    private double price_senior;
    private double price_mega;
    private double price_sp_junior;
    private double price_emp_junior;
    private double price_lv_junior;
    private double price_bar_junior;
    private double price_terasse_junior;
    private double price_happy_junior;
    private double price_sp_senior;
    private double price_emp_senior;
    private double price_lv_senior;
    private double price_bar_senior;
    private double price_terasse_senior;
    private double price_happy_senior;
    private double price_sp_mega;
    private double price_emp_mega;
    private double price_lv_mega;
    private double price_bar_mega;
    private double price_terasse_mega;
    private double price_happy_mega;

    public ProductInfoExt() {
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(int categoryid) {
        this.categoryid = categoryid;
    }

    public int getTaxCategoryID() {
        return taxCategoryID;
    }

    public void setTaxCategoryID(int taxCategoryID) {
        this.taxCategoryID = taxCategoryID;
    }

    public double getPriceSell() {
        return m_dPriceSell;
    }

    /**
     * Returns the same field as getPriceSell; the two names read one value.
     */
    public double getM_dPriceSell() {
        return m_dPriceSell;
    }

    /**
     * Apart from the reader, this setter is the only writer of the base price.
     */
    public void setPriceSell(double priceSell) {
        this.m_dPriceSell = priceSell;
    }

    /**
     * Has no setter; it changes only when the product is read again.
     */
    public boolean isDifferent_price() {
        return different_price;
    }

    public double getPrice_sp() {
        return price_sp;
    }

    public double getPrice_emp() {
        return price_emp;
    }

    public double getPrice_lv() {
        return price_lv;
    }

    public double getPrice_bar() {
        return price_bar;
    }

    public double getPrice_terasse() {
        return price_terasse;
    }

    public double getPrice_happy_hour() {
        return price_happy_hour;
    }

    public boolean isSp() {
        return sp;
    }

    public boolean isEmp() {
        return emp;
    }

    public boolean isLv() {
        return lv;
    }

    public boolean isBar() {
        return bar;
    }

    public boolean isTerasse() {
        return terasse;
    }

    public boolean isHappy_hour() {
        return happy_hour;
    }

    /**
     * Only the order-type flags have setters. different_price, menu and many_size can be changed
     * only by reading the row again.
     */
    public void setSp(boolean sp) {
        this.sp = sp;
    }

    public void setEmp(boolean emp) {
        this.emp = emp;
    }

    public void setLv(boolean lv) {
        this.lv = lv;
    }

    public void setBar(boolean bar) {
        this.bar = bar;
    }

    public void setTerasse(boolean terasse) {
        this.terasse = terasse;
    }

    public void setHappy_hour(boolean happy_hour) {
        this.happy_hour = happy_hour;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /** The position of the product among the products of its category (0 first). */
    public int getOrder_item() {
        return order_item;
    }

    public void setOrder_item(int order_item) {
        this.order_item = order_item;
    }

    public boolean isMenu() {
        return menu;
    }

    /**
     * Returns -1 when the printer column was null, or when the object was built without the
     * reader.
     */
    public int getPrinterID() {
        return printerID;
    }

    public int getPrinterLabel() {
        return printerLabel;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    /**
     * Set only from column 26, by the same rule as the other flags: only a 1 gives true.
     */
    public boolean isMany_size() {
        return many_size;
    }

    public double getPrice_junior() {
        return price_junior;
    }

    public double getPrice_senior() {
        return price_senior;
    }

    public double getPrice_mega() {
        return price_mega;
    }

    public double getPrice_sp_junior() {
        return price_sp_junior;
    }

    public double getPrice_emp_junior() {
        return price_emp_junior;
    }

    public double getPrice_lv_junior() {
        return price_lv_junior;
    }

    public double getPrice_bar_junior() {
        return price_bar_junior;
    }

    public double getPrice_terasse_junior() {
        return price_terasse_junior;
    }

    public double getPrice_happy_junior() {
        return price_happy_junior;
    }

    public double getPrice_sp_senior() {
        return price_sp_senior;
    }

    public double getPrice_emp_senior() {
        return price_emp_senior;
    }

    public double getPrice_lv_senior() {
        return price_lv_senior;
    }

    public double getPrice_bar_senior() {
        return price_bar_senior;
    }

    public double getPrice_terasse_senior() {
        return price_terasse_senior;
    }

    public double getPrice_happy_senior() {
        return price_happy_senior;
    }

    public double getPrice_sp_mega() {
        return price_sp_mega;
    }

    public double getPrice_emp_mega() {
        return price_emp_mega;
    }

    public double getPrice_lv_mega() {
        return price_lv_mega;
    }

    public double getPrice_bar_mega() {
        return price_bar_mega;
    }

    public double getPrice_terasse_mega() {
        return price_terasse_mega;
    }

    public double getPrice_happy_mega() {
        return price_happy_mega;
    }

    @Override
    public Object getKey() {
        // Boxed to Integer, so lookups by key must pass an Integer.
        return id;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getEntetOfCSV() {
        return "id, name, code, categoryid, taxcategoryid, price_sell, different_price, "
                + "price_sp, price_emp, price_lv, price_bar, price_terasse, price_happy_hour, "
                + "sp, emp, lv, bar, terasse, happy_hour, color, order_item, menu, printer_id, printer_label, "
                + "quantity, many_size, price_junior, price_senior, price_mega, "
                + "price_sp_junior, price_emp_junior, price_lv_junior, price_bar_junior, price_terasse_junior, price_happy_junior, "
                + "price_sp_senior, price_emp_senior, price_lv_senior, price_bar_senior, price_terasse_senior, price_happy_senior, "
                + "price_sp_mega, price_emp_mega, price_lv_mega, price_bar_mega, price_terasse_mega, price_happy_mega";
    }

    public String getProductAsString() {
        // Fields are joined in the header's order, with no spaces. Doubles use Java's default
        // formatting, so 4.5 stays 4.5 and 4 becomes 4.0. Booleans come out as true or false
        // rather than the 1 or 0 integers that getSerializerRead reads.
        return id + "," + csv(name) + "," + csv(code) + "," + categoryid + "," + taxCategoryID + "," + m_dPriceSell + "," + different_price
                + "," + price_sp + "," + price_emp + "," + price_lv + "," + price_bar + "," + price_terasse + "," + price_happy_hour
                + "," + sp + "," + emp + "," + lv + "," + bar + "," + terasse + "," + happy_hour
                + "," + csv(color) + "," + order_item + "," + menu + "," + printerID + "," + printerLabel
                + "," + quantity + "," + many_size + "," + price_junior + "," + price_senior + "," + price_mega
                + "," + price_sp_junior + "," + price_emp_junior + "," + price_lv_junior + "," + price_bar_junior + "," + price_terasse_junior + "," + price_happy_junior
                + "," + price_sp_senior + "," + price_emp_senior + "," + price_lv_senior + "," + price_bar_senior + "," + price_terasse_senior + "," + price_happy_senior
                + "," + price_sp_mega + "," + price_emp_mega + "," + price_lv_mega + "," + price_bar_mega + "," + price_terasse_mega + "," + price_happy_mega;
    }

    /** A text field of a CSV row: empty when null, quoted when it holds a comma (the "r,g,b" colour) or a quote. */
    private static String csv(String value) {
        // A null value becomes an empty field, so a null code and an empty code export the same
        // way.
        if (value == null) {
            return "";
        }
        // Inner quotes are doubled before the value is wrapped, so ab"c becomes "ab""c". A value
        // with neither a comma nor a quote is returned unchanged.
        return value.contains(",") || value.contains("\"") ? "\"" + value.replace("\"", "\"\"") + "\"" : value;
    }

    /**
     * Reads a row of DataLogicSales.PRODUCT_SELECT (the columns of PRODUCTS in the order of the fields above).
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // Fields are assigned directly rather than through setters. This is how fields
                // without setters, such as menu and the prices, get filled; the anonymous class is
                // nested in ProductInfoExt, so it can reach the private fields.
                ProductInfoExt p = new ProductInfoExt();
                p.id = dr.getInt(1);
                p.name = dr.getString(2);
                p.code = dr.getString(3);
                p.categoryid = dr.getInt(4);
                p.taxCategoryID = dr.getInt(5);
                p.m_dPriceSell = dr.getDouble(6);
                // A flag is true only for 1; 0, 2 or any other number give false.
                p.different_price = dr.getInt(7) == 1;
                p.price_sp = dr.getDouble(8);
                p.price_emp = dr.getDouble(9);
                p.price_lv = dr.getDouble(10);
                p.price_bar = dr.getDouble(11);
                p.price_terasse = dr.getDouble(12);
                p.price_happy_hour = dr.getDouble(13);
                p.sp = dr.getInt(14) == 1;
                p.emp = dr.getInt(15) == 1;
                p.lv = dr.getInt(16) == 1;
                p.bar = dr.getInt(17) == 1;
                p.terasse = dr.getInt(18) == 1;
                p.happy_hour = dr.getInt(19) == 1;
                p.color = dr.getString(20);
                p.order_item = dr.getInt(21);
                p.menu = dr.getInt(22) == 1;
                // Kept as an Integer so that a null column can be checked before unboxing. For
                // example, null gives -1 and 3 gives 3.
                Integer printer = dr.getInt(23);
                p.printerID = printer == null ? -1 : printer;
                // The label printer follows the same rule: a null column gives -1.
                Integer label = dr.getInt(24);
                p.printerLabel = label == null ? -1 : label;
                // From column 25 on come the quantity, the size flag and then the three plain size
                // prices.
                p.quantity = dr.getDouble(25);
                p.many_size = dr.getInt(26) == 1;
                p.price_junior = dr.getDouble(27);
                p.price_senior = dr.getDouble(28);
                p.price_mega = dr.getDouble(29);
                // Columns 30-47 come in three groups of six, one per size (junior, senior, mega).
                // Each group runs in the order sp, emp, lv, bar, terasse, happy. Swapping two of
                // these columns in the query would swap the prices without error, because all of
                // them are doubles.
                p.price_sp_junior = dr.getDouble(30);
                p.price_emp_junior = dr.getDouble(31);
                p.price_lv_junior = dr.getDouble(32);
                p.price_bar_junior = dr.getDouble(33);
                p.price_terasse_junior = dr.getDouble(34);
                p.price_happy_junior = dr.getDouble(35);
                p.price_sp_senior = dr.getDouble(36);
                p.price_emp_senior = dr.getDouble(37);
                p.price_lv_senior = dr.getDouble(38);
                p.price_bar_senior = dr.getDouble(39);
                p.price_terasse_senior = dr.getDouble(40);
                p.price_happy_senior = dr.getDouble(41);
                p.price_sp_mega = dr.getDouble(42);
                p.price_emp_mega = dr.getDouble(43);
                p.price_lv_mega = dr.getDouble(44);
                p.price_bar_mega = dr.getDouble(45);
                p.price_terasse_mega = dr.getDouble(46);
                p.price_happy_mega = dr.getDouble(47);
                // The object is returned fully filled, and no later step of the reader changes it.
                return p;
            }
        };
    }
}
