/*
 * Carries one logged order line: user id and name, numero_order, a multiply factor, a price, a
 * product name, a date, and a discount with its label. Rows come either from a database read
 * through the serializer, which fills all ten fields by column position, or from the shorter
 * constructor, which builds a line before it has an id or date. getValueDiscount turns the stored
 * discount rate, price and multiply factor into a money amount.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

import java.util.Date;

public  class LogPanier {
    private  int id ;
    private String idUser;
    private String nameUser;
    private int numero_order;
    private double multiply;
    private double price;
    private String nameProduct;
    private Date dateSuppression;
   private  double discount;
   private String labelDiscount;

    /**
     * Takes every field, in the same order as the serializer's columns 1 to 10.
     */
    public LogPanier(int id, String idUser, String nameUser, int numero_order, double multiply, double price, String nameProduct, Date dateSuppression, double discount,String labelDiscount) {
        this.id = id;
        this.idUser = idUser;
        this.nameUser = nameUser;
        this.numero_order = numero_order;
        this.multiply = multiply;
        this.price = price;
        this.nameProduct = nameProduct;
        this.dateSuppression = dateSuppression;
        this.discount = discount;
        this.labelDiscount=labelDiscount;
    }

    /**
     * Leaves id at 0 and nameUser and dateSuppression null, so they must be set through their
     * setters before they are read.
     */
    public LogPanier( String idUser, int numero_order, double multiply, double price, String nameProduct,double discount,String labelDiscount) {
        this.idUser = idUser;
        this.numero_order = numero_order;
        this.multiply = multiply;
        this.price = price;
        this.nameProduct = nameProduct;
        this.discount = discount;
        this.labelDiscount=labelDiscount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIdUser() {
        return idUser;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public String getNameUser() {
        return nameUser;
    }

    public void setNameUser(String nameUser) {
        this.nameUser = nameUser;
    }

    public int getNumero_order() {
        return numero_order;
    }

    public void setNumero_order(int numero_order) {
        this.numero_order = numero_order;
    }

    public double getMultiply() {
        return multiply;
    }

    public void setMultiply(double multiply) {
        this.multiply = multiply;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getNameProduct() {
        return nameProduct;
    }

    public void setNameProduct(String nameProduct) {
        this.nameProduct = nameProduct;
    }

    public Date getDateSuppression() {
        return dateSuppression;
    }

    public void setDateSuppression(Date dateSuppression) {
        this.dateSuppression = dateSuppression;
    }

    public double getDiscount() {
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

    /**
     * Treats discount as a percent of the price, then scales it by multiply. With discount 10,
     * price 5.0 and multiply 3 the result is (10 × 5.0 / 100) × 3 = 1.5. A zero in any of the
     * three gives 0.
     */
    public double getValueDiscount(){
       double discount_value = ((discount*getPrice())/100.0)*multiply;
        return discount_value;
    }

    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            public Object readValues(DataRead dr) throws BasicException {
                // Columns map by position: 1 id, 2 user id, 3 user name, 4 order number, 5
                // multiply, 6 price, 7 product name, 8 timestamp, 9 discount, 10 discount label.
                // Reordering the query's columns changes which field receives each value.
                return new LogPanier(
                          dr.getInt(1),
                         dr.getString(2),
                         dr.getString(3),
                         dr.getInt(4),
                        dr.getDouble(5),
                          dr.getDouble(6),
                         dr.getString(7),
                         dr.getTimestamp(8),
                        dr.getDouble(9),
                        dr.getString(10)









                );
            }
        };
    }
}
