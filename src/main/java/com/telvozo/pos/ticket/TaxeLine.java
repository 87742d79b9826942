/*
 * Holds one VAT line of the closing report: name, rate, base and amount. getSerializerRead fills
 * them from columns 1 to 4 in that order.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * Une ligne de TVA du rapport de fermeture : taux, base et montant.
 */
public class TaxeLine {

    private String name;
    private double rate;
    private double base;
    private double amount;

    public TaxeLine(String name, double rate, double base, double amount) {
        this.name = name;
        this.rate = rate;
        this.base = base;
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public double getRate() {
        return rate;
    }

    public double getBase() {
        return base;
    }

    public double getAmount() {
        return amount;
    }

    public static SerializerRead getSerializerRead() {
        // The query must return name, rate, base and amount as columns 1 to 4; reordering them
        // would silently swap numbers between fields.
        return dr -> new TaxeLine(dr.getString(1), dr.getDouble(2), dr.getDouble(3), dr.getDouble(4));
    }

}
