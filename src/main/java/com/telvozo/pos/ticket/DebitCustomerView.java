/*
 * Wraps one payment line in JavaFX properties for display: order number, amount, date and hour as
 * strings formatted by the caller, paid as text and a transfer number. Getters return plain
 * values, not the properties.
 */
package com.telvozo.pos.ticket;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

public class DebitCustomerView {

    /**
     * The references are final and no setters or property accessors are exposed, so values are
     * fixed once the constructor assigns them.
     */
    private final SimpleIntegerProperty numOrder;
    private final SimpleDoubleProperty amount;
    private final SimpleStringProperty datePayment;
    private final SimpleStringProperty hourPayment;
    private final SimpleStringProperty paid;
    private final SimpleStringProperty num_transfer;

    /**
     * numOrder and amount are unboxed into int and double properties, so passing null for either
     * throws NullPointerException; the string arguments may be null.
     */
    public DebitCustomerView(Integer numOrder, Double amount, String datePayment, String hourPayment, String paid, String num_transfer) {
        this.numOrder = new SimpleIntegerProperty(numOrder);
        this.amount = new SimpleDoubleProperty(amount);
        this.datePayment = new SimpleStringProperty(datePayment);
        this.hourPayment = new SimpleStringProperty(hourPayment);
        this.paid = new SimpleStringProperty(paid);
        this.num_transfer = new SimpleStringProperty(num_transfer);
    }

    public Integer getNumOrder() {
        return numOrder.get();
    }

    public Double getAmount() {
        return amount.get();
    }

    public String getDatePayment() {
        return datePayment.get();
    }

    public String getHourPayment() {
        return hourPayment.get();
    }

    public String getPaid() {
        return paid.get();
    }

    public String getNum_transfer() {
        return num_transfer.get();
    }
}
