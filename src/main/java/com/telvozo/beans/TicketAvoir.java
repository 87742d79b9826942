/*
 * Holds one credit note (amount, creation and expiry dates, used flag) and supplies the row reader
 * that builds it from a query result. Only the used flag can change after construction.
 */
package com.telvozo.beans;

import com.telvozo.data.loader.SerializerRead;

import java.util.Date;

/**
 * Un avoir : son montant, sa date de création, sa date d'expiration et s'il a été utilisé.
 */
public class TicketAvoir {

    private int id;
    private double amount;
    private Date dateCreation;
    private Date dateExpiration;
    private boolean used;

    public TicketAvoir(int id, double amount, Date dateCreation, Date dateExpiration, boolean used) {
        this.id = id;
        this.amount = amount;
        this.dateCreation = dateCreation;
        this.dateExpiration = dateExpiration;
        this.used = used;
    }

    public int getId() {
        return id;
    }

    public double getAmount() {
        return amount;
    }

    public Date getDateCreation() {
        return dateCreation;
    }

    public Date getDateExpiration() {
        return dateExpiration;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    /**
     * Reads columns 1 to 5 in constructor order (id, amount, creation timestamp, expiry timestamp,
     * used flag), so the query feeding it must select them in exactly that order.
     */
    public static SerializerRead getSerializerRead() {
        return dr -> new TicketAvoir(dr.getInt(1), dr.getDouble(2), dr.getTimestamp(3), dr.getTimestamp(4), dr.getBoolean(5));
    }
}
