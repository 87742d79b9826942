/*
 * Holds one user's name and sales total, read from a row by getSerializerRead, with printTotal
 * formatting the total as currency.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.format.Formats;

/**
 * Le chiffre d'affaires d'un utilisateur.
 */
public class UserCaisseInfo {

    private String name;
    private double total;

    public UserCaisseInfo(String name, double total) {
        this.name = name;
        this.total = total;
    }

    public String getName() {
        return name;
    }

    public double getTotal() {
        return total;
    }

    public String printTotal() {
        return Formats.CURRENCY.formatValue(total);
    }

    public static SerializerRead getSerializerRead() {
        // Column 1 is the name and column 2 the total; the order must match the query.
        return dr -> new UserCaisseInfo(dr.getString(1), dr.getDouble(2));
    }

}
