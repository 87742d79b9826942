/*
 * Holds one signed grand-total record of a ticket: three VAT amounts, the cumulative total, the
 * date and the signature. getEmprinteWithoutPreviousSignature builds the text to be signed, while
 * toString produces the raw CSV row.
 */
package com.telvozo.pos.ticket;

import com.telvozo.dao.DataLogicSales;

import java.util.Date;

/**
 * Le grand total signé d'un ticket, exporté ligne par ligne dans le CSV des tickets.
 */
public class GrandTotalTicket {

    private String id;
    private String tableName;
    private double tva5;
    private double tva10;
    private double tva20;
    private double cumul;
    private Date date;
    private String signature;

    public GrandTotalTicket(String id, String tableName, double tva5, double tva10, double tva20, double cumul,
            Date date, String signature) {
        this.id = id;
        this.tableName = tableName;
        this.tva5 = tva5;
        this.tva10 = tva10;
        this.tva20 = tva20;
        this.cumul = cumul;
        this.date = date;
        this.signature = signature;
    }

    public String getSignature() {
        return signature;
    }

    public String getIdAndTable() {
        return id + " - " + tableName;
    }

    /** taux:montant en centimes séparés par "|", puis le cumul en centimes, la date et "ticket". */
    public String getEmprinteWithoutPreviousSignature() {
        StringBuilder builder = new StringBuilder();
        // Each code pairs with the amount at the same index, and buckets at zero or below are
        // skipped. For example, tva5=1.10, tva20=3.00 and cumul=4.10 give
        // "0550:110|2000:300,410,<date>,ticket". When every bucket is zero, the result starts with
        // a comma.
        String[] codes = {"0550", "1000", "2000"};
        double[] amounts = {tva5, tva10, tva20};
        for (int i = 0; i < codes.length; i++) {
            if (amounts[i] > 0d) {
                builder.append(builder.length() > 0 ? "|" : "").append(codes[i]).append(":").append(Math.round(amounts[i] * 100));
            }
        }
        return builder.append(",").append(Math.round(cumul * 100))
                .append(",").append(DataLogicSales.dateSignatureFormat.format(date))
                .append(",").append("ticket").toString();
    }

    @Override
    public String toString() {
        // Uses raw double text and Date.toString, unlike the cent-rounded values and
        // dateSignatureFormat used for the imprint.
        return id + "," + tableName + "," + tva5 + "," + tva10 + "," + tva20 + "," + cumul + "," + date + "," + signature;
    }
}
