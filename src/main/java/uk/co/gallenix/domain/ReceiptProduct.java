/*
 * Carries one line of an e-mail receipt as mutable fields filled through setters. Apart from the
 * integer product id, every value is held as a String, so the quantity, amounts and currency
 * symbol arrive already formatted and are read back unchanged.
 */
package uk.co.gallenix.domain;

/** A line of an e-mail receipt. */
public class ReceiptProduct {

    private int productId;
    private String productName;
    private String quantity;
    private String receiptTax;
    private String receiptTotal;
    /**
     * Net and gross unit prices are kept as separate strings; nothing here derives one from the
     * other or from the tax.
     */
    private String netUnitPrice;
    private String grossUnitPrice;
    private String currencySymbol;

    /**
     * Takes an int, while every other setter takes a String.
     */
    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getReceiptTax() {
        return receiptTax;
    }

    public void setReceiptTax(String receiptTax) {
        this.receiptTax = receiptTax;
    }

    public String getReceiptTotal() {
        return receiptTotal;
    }

    public void setReceiptTotal(String receiptTotal) {
        this.receiptTotal = receiptTotal;
    }

    public String getNetUnitPrice() {
        return netUnitPrice;
    }

    public void setNetUnitPrice(String netUnitPrice) {
        this.netUnitPrice = netUnitPrice;
    }

    public String getGrossUnitPrice() {
        return grossUnitPrice;
    }

    public void setGrossUnitPrice(String grossUnitPrice) {
        this.grossUnitPrice = grossUnitPrice;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }
}
