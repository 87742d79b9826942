/*
 * Holds one size label of a product and its price, linked through productId. getSerializerRead
 * maps the columns id, product id, label and price by position.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * Une taille d'un produit et son prix.
 */
public class ProductSizeInfo {

    private int id;
    private int productId;
    private String label_size;
    private double price;

    public ProductSizeInfo(int id, int productId, String label_size, double price) {
        this.id = id;
        this.productId = productId;
        this.label_size = label_size;
        this.price = price;
    }

    public int getId() {
        return id;
    }

    public int getProductId() {
        return productId;
    }

    public String getLabel_size() {
        return label_size;
    }

    public double getPrice() {
        return price;
    }

    public static SerializerRead getSerializerRead() {
        // The column order must match the constructor: 1 id, 2 product id, 3 label, 4 price.
        return dr -> new ProductSizeInfo(dr.getInt(1), dr.getInt(2), dr.getString(3), dr.getDouble(4));
    }

}
