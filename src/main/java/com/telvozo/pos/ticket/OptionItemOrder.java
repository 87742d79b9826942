/*
 * Describes one option attached to an order item: its carte and product, the supplement picked,
 * numberOption, price, a bold flag and the grouping settings index_carte, number_free, separate
 * and multiple. Objects come from one of four constructors, each setting a wider set of fields, or
 * from the serializer. The serializer fills fourteen columns straight into the fields and leaves
 * ref_web null. printPrice turns the price into display text and returns an empty string when the
 * price is zero, so zero-priced options show no amount.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.format.Formats;

public class OptionItemOrder {
    private int id;
    private int idCarte;
    private int idProduct;
    private int supplement;
    private String nameSupplement;
    private String nameProduct;
    private String nameCarte;
    private int numberOption;
    private Boolean isBold;
    /**
     * Boxed, unlike most numeric fields here, so it stays null after the no-argument constructor
     * or setPrice(null).
     */
    private Double price;
    private int index_carte;
    private int number_free;
    private boolean separate;
    private boolean multiple;
    private String ref_web;

    /**
     * Leaves isBold null and index_carte, number_free, separate, multiple and ref_web at their
     * defaults. The primitive price argument is boxed when it is assigned.
     */
    public OptionItemOrder(int idCarte, int idProduct, int supplement, String nameSupplement, String nameProduct, String nameCarte, int numberOption, double price) {
        this.idCarte = idCarte;
        this.idProduct = idProduct;
        this.supplement = supplement;
        this.nameSupplement = nameSupplement;
        this.nameProduct = nameProduct;
        this.nameCarte = nameCarte;
        this.numberOption = numberOption;
        this.price= price;
    }

    /**
     * Same as the previous constructor but also records isBold, boxed from the primitive argument.
     */
    public OptionItemOrder(int idCarte, int idProduct, int supplement, String nameSupplement, String nameProduct, String nameCarte, int numberOption, boolean isBold, double price) {
        this.idCarte = idCarte;
        this.idProduct = idProduct;
        this.supplement = supplement;
        this.nameSupplement = nameSupplement;
        this.nameProduct = nameProduct;
        this.nameCarte = nameCarte;
        this.numberOption = numberOption;
        this.isBold = isBold;
        this.price=price;
    }

    /**
     * Adds the grouping settings index_carte, number_free, separate and multiple; ref_web stays
     * null.
     */
    public OptionItemOrder(int idCarte, int idProduct, int supplement, String nameSupplement, String nameProduct, String nameCarte, int numberOption, Boolean isBold, Double price,int index_carte,int number_free,boolean separate, boolean multiple ) {
        this.idCarte = idCarte;
        this.idProduct = idProduct;
        this.supplement = supplement;
        this.nameSupplement = nameSupplement;
        this.nameProduct = nameProduct;
        this.nameCarte = nameCarte;
        this.numberOption = numberOption;
        this.isBold = isBold;
        this.price=price;
        this.index_carte=index_carte;
        this.number_free=number_free;
        this.separate=separate;
        this.multiple=multiple;
    }
    /**
     * This is the only constructor that sets ref_web. None of the four constructors sets id, so it
     * stays 0 until setId or the serializer assigns it.
     */
    public OptionItemOrder(int idCarte, int idProduct, int supplement, String nameSupplement, String nameProduct, String nameCarte, int numberOption, Boolean isBold, Double price,int index_carte,int number_free,boolean separate, boolean multiple, String ref_web ) {
        this.idCarte = idCarte;
        this.idProduct = idProduct;
        this.supplement = supplement;
        this.nameSupplement = nameSupplement;
        this.nameProduct = nameProduct;
        this.nameCarte = nameCarte;
        this.numberOption = numberOption;
        this.isBold = isBold;
        this.price=price;
        this.index_carte=index_carte;
        this.number_free=number_free;
        this.separate=separate;
        this.multiple=multiple;
        this.ref_web=ref_web;
    }

    public int getNumber_free() {
        return number_free;
    }

    public void setNumber_free(int number_free) {
        this.number_free = number_free;
    }

    public int getIndex_carte() {
        return index_carte;
    }

    public void setIndex_carte(int index_carte) {
        this.index_carte = index_carte;
    }

    /**
     * Used by the serializer, which then writes each field directly instead of going through a
     * constructor.
     */
    public OptionItemOrder() {
    }

    public int getIdCarte() {
        return idCarte;
    }

    public void setIdCarte(int idCarte) {
        this.idCarte = idCarte;
    }

    public int getIdProduct() {
        return idProduct;
    }

    public void setIdProduct(int idProduct) {
        this.idProduct = idProduct;
    }

    public int getSupplement() {
        return supplement;
    }

    public void setSupplement(int supplement) {
        this.supplement = supplement;
    }

    public String getNameSupplement() {
        return nameSupplement;
    }

    public void setNameSupplement(String nameSupplement) {
        this.nameSupplement = nameSupplement;
    }

    public String getNameProduct() {
        return nameProduct;
    }

    public void setNameProduct(String nameProduct) {
        this.nameProduct = nameProduct;
    }

    public String getNameCarte() {
        return nameCarte;
    }

    public void setNameCarte(String nameCarte) {
        this.nameCarte = nameCarte;
    }

    public int getNumberOption() {
        return numberOption;
    }

    public void setNumberOption(int numberOption) {
        this.numberOption = numberOption;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isSeparate() {
        return separate;
    }

    public void setSeparate(boolean separate) {
        this.separate = separate;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            public Object readValues(DataRead dr) throws BasicException {
                // Column order differs from the constructors' parameter order: nameCarte is column
                // 3 and idProduct column 4. The database id comes from column 1, which no
                // constructor accepts.
                OptionItemOrder orderItem = new OptionItemOrder();
                orderItem.id=dr.getInt(1);
                orderItem.idCarte = dr.getInt(2);
                orderItem.nameCarte = dr.getString(3);
                orderItem.idProduct = dr.getInt(4);
                orderItem.nameProduct = dr.getString(5);
                orderItem.supplement = dr.getInt(6);
                orderItem.nameSupplement = dr.getString(7);
                orderItem.numberOption = dr.getInt(8);
                orderItem.isBold = dr.getBoolean(9);
                orderItem.price=dr.getDouble(10);
                orderItem.index_carte=dr.getInt(11);
                orderItem.number_free=dr.getInt(12);
                orderItem.separate=dr.getBoolean(13);
                orderItem.multiple=dr.getBoolean(14);

                return orderItem;
            }
        };
    }

    public Boolean getIsBold() {
        return isBold;
    }

    public void setIsBold(Boolean isBold) {
        this.isBold = isBold;
    }

    /**
     * Compares the unboxed price with 0.0. A price of 2.5 is formatted through Formats.CURRENCY,
     * while exactly 0.0 returns an empty string. Negative prices are still formatted.
     */
    public  String printPrice() {
        return price != 0.0 ? Formats.CURRENCY.formatValue(price) : "";
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }
    public String getRef_web() {
        return ref_web;
    }

    public void setRef_web(String ref_web) {
        this.ref_web = ref_web;
    }
}
