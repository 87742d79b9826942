/*
 * Represents one product line of a ticket: its carte and product, a whole-number quantity, price,
 * printerID, index_carte, and the two references ref_web_item and ref_web_carte. Instances come
 * from three constructors of growing width, or from the serializer, which uses the no-argument
 * constructor and fills nine columns directly into the fields. printPrice renders the price as
 * currency text for positive values only, and returns an empty string otherwise.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.format.Formats;

public class ProductTicket {
    private int id;
    private int idCarte;
    private String nameCarte;
    private int idProduct;
    private String nameProduct;
    private int numberProduct;
    private double priceProduct;
    private int printerID;
    private int index_carte;
    private String ref_web_item;
    private String ref_web_carte;

/**
 * Used by the serializer, which then assigns each field directly.
 */
public ProductTicket() {

}
    /**
     * Sets the database id but leaves printerID and index_carte at 0 and both ref_web fields null.
     */
    public ProductTicket(int id, int idCarte, String nameCarte, int idProduct, String nameProduct, int numberProduct, double priceProduct) {
        this.id = id;
        this.idCarte = idCarte;
        this.nameCarte = nameCarte;
        this.idProduct = idProduct;
        this.nameProduct = nameProduct;
        this.numberProduct = numberProduct;
        this.priceProduct = priceProduct;
    }
    /**
     * Leaves id at 0 and both ref_web fields null.
     */
    public ProductTicket(int idCarte, String nameCarte, int idProduct, String nameProduct, int numberProduct, double priceProduct,int printerID,int index_carte) {
        this.idCarte = idCarte;
        this.nameCarte = nameCarte;
        this.idProduct = idProduct;
        this.nameProduct = nameProduct;
        this.numberProduct = numberProduct;
        this.priceProduct = priceProduct;
        this.printerID=printerID;
        this.index_carte=index_carte;
    }
    /**
     * This is the only constructor that sets ref_web_item and ref_web_carte. id still stays 0
     * here, as in the previous constructor.
     */
    public ProductTicket(int idCarte, String nameCarte, int idProduct, String nameProduct, int numberProduct, double priceProduct, int printerID, int index_carte, String ref_web_item, String ref_web_carte) {
        this.idCarte = idCarte;
        this.nameCarte = nameCarte;
        this.idProduct = idProduct;
        this.nameProduct = nameProduct;
        this.numberProduct = numberProduct;
        this.priceProduct = priceProduct;
        this.printerID=printerID;
        this.index_carte=index_carte;
        this.ref_web_item=ref_web_item;
        this.ref_web_carte=ref_web_carte;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdCarte() {
        return idCarte;
    }

    public void setIdCarte(int idCarte) {
        this.idCarte = idCarte;
    }

    public String getNameCarte() {
        return nameCarte;
    }

    public void setNameCarte(String nameCarte) {
        this.nameCarte = nameCarte;
    }

    public int getIdProduct() {
        return idProduct;
    }

    public void setIdProduct(int idProduct) {
        this.idProduct = idProduct;
    }

    public String getNameProduct() {
        return nameProduct;
    }

    public void setNameProduct(String nameProduct) {
        this.nameProduct = nameProduct;
    }

    public int getNumberProduct() {
        return numberProduct;
    }

    public void setNumberProduct(int numberProduct) {
        this.numberProduct = numberProduct;
    }

    public double getPriceProduct() {
        return priceProduct;
    }

    public void setPriceProduct(double priceProduct) {
        this.priceProduct = priceProduct;
    }

    public int getPrinterID() {
        return printerID;
    }

    public void setPrinterID(int printerID) {
        this.printerID = printerID;
    }

    public int getIndex_carte() {
        return index_carte;
    }

    public void setIndex_carte(int index_carte) {
        this.index_carte = index_carte;
    }

    public String getRef_web_item() {
        return ref_web_item;
    }

    public void setRef_web_item(String ref_web_item) {
        this.ref_web_item = ref_web_item;
    }

    public String getRef_web_carte() {
        return ref_web_carte;
    }

    public void setRef_web_carte(String ref_web_carte) {
        this.ref_web_carte = ref_web_carte;
    }

    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            public Object readValues(DataRead dr) throws BasicException {
                // Columns map by position: 1 id, 2 carte id, 3 carte name, 4 product id, 5 product
                // name, 6 quantity, 7 price, 8 printer id, 9 index_carte. Both ref_web fields stay
                // null for objects read here.
                ProductTicket productOrder = new ProductTicket();
                productOrder.id=dr.getInt(1);
                productOrder.idCarte = dr.getInt(2);
                productOrder.nameCarte = dr.getString(3);
                productOrder.idProduct = dr.getInt(4);
                productOrder.nameProduct = dr.getString(5);
                productOrder.numberProduct = dr.getInt(6);
                productOrder.priceProduct = dr.getDouble(7);
                productOrder.printerID=dr.getInt(8);
                productOrder.index_carte=dr.getInt(9);
                return productOrder;
            }
        };
    }

    /**
     * Uses a strict greater-than test, so both 0.0 and negative prices become an empty string,
     * while 4.5 goes through Formats.CURRENCY. OptionItemOrder.printPrice, by contrast, still
     * formats negative prices.
     */
    public  String printPrice() {
        return priceProduct > 0.0 ? Formats.CURRENCY.formatValue(priceProduct) : "";
    }
}
