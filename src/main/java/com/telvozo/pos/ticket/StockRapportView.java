/*
 * Wraps one stock report row in JavaFX properties and returns their plain values through its
 * getters.
 */
package com.telvozo.pos.ticket;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

public class StockRapportView {
    private final SimpleIntegerProperty idProduct;
    private final SimpleStringProperty product;
    private final SimpleStringProperty quantity;
    /**
     * A null idProduct throws NullPointerException when it is unboxed for SimpleIntegerProperty.
     * Null strings are stored as given.
     */
    public StockRapportView(Integer idProduct, String product, String quantity) {
        this.idProduct = new SimpleIntegerProperty(idProduct);
        this.product = new SimpleStringProperty(product);
        this.quantity = new SimpleStringProperty(quantity);
    }
    public Integer getIdProduct() {
        return idProduct.get();
    }

    public String getProduct() {
        return product.get();
    }

    public String getQuantity() {
        return quantity.get();
    }
}
