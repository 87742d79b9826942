package com.telvozo.pos.payment;

/**
 * Un paiement : son mode (Espece, CB, Ticket Resto, Avoir), le montant dû et le montant donné.
 */
public class PaymentInfo {

    private String name;
    private double total;
    private double paid;

    public PaymentInfo() {
    }

    public PaymentInfo(String name, double total, double paid) {
        this.name = name;
        this.total = total;
        this.paid = paid;
    }

    public String getName() {
        return name;
    }

    public void setNamePayment(String name) {
        this.name = name;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getPaid() {
        return paid;
    }

    public void setPaid(double paid) {
        this.paid = paid;
    }
}
