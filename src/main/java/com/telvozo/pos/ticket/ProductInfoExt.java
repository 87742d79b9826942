/*
 * Holds one catalogue product as read from the database: id, name, price, category, tax rate,
 * printer and ref_web. getSerializerRead builds an instance from one row by column position; the
 * printer column is the only one given special null handling.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * Un produit du catalogue ; printerID vaut -1 quand il n'a pas d'imprimante.
 */
public class ProductInfoExt {

    private int id;
    private String name;
    private double price;
    private String category;
    private double taxRate;
    private int printerID;
    private String ref_web;

    public ProductInfoExt(int id, String name, double price, String category, double taxRate, int printerID, String ref_web) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.category = category;
        this.taxRate = taxRate;
        this.printerID = printerID;
        this.ref_web = ref_web;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public String getCategory() {
        return category;
    }

    public double getTaxRate() {
        return taxRate;
    }

    public int getPrinterID() {
        return printerID;
    }

    public String getRef_web() {
        return ref_web;
    }

    public static SerializerRead getSerializerRead() {
        // Column 6 is read twice: a NULL printer yields -1, otherwise its value. Columns 1 and 6
        // are unboxed into int parameters, so a NULL in column 1 throws NullPointerException.
        return dr -> new ProductInfoExt(dr.getInt(1), dr.getString(2), dr.getDouble(3), dr.getString(4),
                dr.getDouble(5), dr.getInt(6) == null ? -1 : dr.getInt(6), dr.getString(7));
    }

}
