package com.telvozo.pos.ticket;

/**
 * A row of the stock report: the product and the quantity of the movement.
 */
public class StockRapportView {

    private final int idProduct;
    private final String product;
    private final String quantity;

    public StockRapportView(Integer idProduct, String product, String quantity) {
        this.idProduct = idProduct;
        this.product = product;
        this.quantity = quantity;
    }

    public int getIdProduct() {
        return idProduct;
    }

    public String getProduct() {
        return product;
    }

    public String getQuantity() {
        return quantity;
    }
}
