/*
 * An immutable pair of a tax name and its amount, with printAmount formatting the amount as
 * currency.
 */
package com.telvozo.pos.ticket;

import com.telvozo.format.Formats;

/**
 * Le montant d'une taxe sur une période.
 */
public class TaxLineInfo {

    private String name;
    private double amount;

    public TaxLineInfo(String name, double amount) {
        this.name = name;
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public double getAmount() {
        return amount;
    }

    public String printAmount() {
        // Formats the raw double on every call; the stored amount is never rounded.
        return Formats.CURRENCY.formatValue(amount);
    }

}
