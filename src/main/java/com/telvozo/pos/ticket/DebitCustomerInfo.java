/*
 * Holds one payment record read from storage: its id, amount, payment date, order number, paid
 * flag and transfer number. getSerializerRead builds it from a six-column row in constructor
 * order, and the setters can change any field afterwards.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

import java.util.Date;

public class DebitCustomerInfo {
    private int id;
    private double amount;
    private Date datePayment;
    private int num_order;
    private boolean paid;
    private String num_transfer;

    /**
     * The only constructor, so every instance starts with all six values given; there is no empty
     * form to fill through setters.
     */
    public DebitCustomerInfo(int id, double amount, Date datePayment, int num_order, boolean paid, String num_transfer) {
        this.id = id;
        this.amount = amount;
        this.datePayment = datePayment;
        this.num_order = num_order;
        this.paid = paid;
        this.num_transfer = num_transfer;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public Date getDatePayment() {
        return datePayment;
    }

    public void setDatePayment(Date datePayment) {
        this.datePayment = datePayment;
    }

    public int getNum_order() {
        return num_order;
    }

    public void setNum_order(int num_order) {
        this.num_order = num_order;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public String getNum_transfer() {
        return num_transfer;
    }

    public void setNum_transfer(String num_transfer) {
        this.num_transfer = num_transfer;
    }

    /**
     * Columns 1 to 6 map to id, amount, payment timestamp, order number, paid flag and transfer
     * string, in that order; swapping columns 1 and 4 would mix up the two ints without error.
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                return new DebitCustomerInfo(
                        dr.getInt(1),
                        dr.getDouble(2),
                        dr.getTimestamp(3),
                        dr.getInt(4),
                        dr.getBoolean(5),
                        dr.getString(6)
                );
            }
        };
    }

}
