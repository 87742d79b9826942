/*
 * Holds one archived period: a running total, a perpetual total, three amounts kept per tax rate,
 * a signature, a period type, a timestamp and a path. getSerializerRead rebuilds an instance from
 * a data row by column position. toString gives a comma-joined dump of every field.
 * getEmprinteWithoutPreviousSignature turns the positive amounts, the running total and the
 * timestamp into the fingerprint text described inside it.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

import java.util.Date;

/**
 * Définition de la archivPeriode.
 *
 *
 */
public class ArchivPeriode {

    private String id;
    private double cumul;
    private double cumulPerpetual;
    private double tva5;
    private double tva10;
    private double tva20;
    private String signature;
    private String typePeriode;
    private Date timestampGDH;
    /**
     * Set only by the full constructor; it has no getter or setter and is read only by toString.
     */
    private String chemin;

    public String getTypePeriode() {
        return typePeriode;
    }

    public void setTypePeriode(String typePeriode) {
        this.typePeriode = typePeriode;
    }

    public Date getTimestampGDH() {
        return timestampGDH;
    }

    public void setTimestampGDH(Date timestampGDH) {
        this.timestampGDH = timestampGDH;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * Parameter order is the column order getSerializerRead relies on: columns 1 to 10 map to id
     * through chemin in this sequence.
     */
    public ArchivPeriode(String id, double cumul, double cumulPerpetual, double tva5, double tva10, double tva20, 
            String signature, String typePeriode, Date timestampGDH, String chemin) {
        this.id = id;
        this.cumul = cumul;
        this.cumulPerpetual = cumulPerpetual;
        this.tva5 = tva5;
        this.tva10 = tva10;
        this.tva20 = tva20;
        this.signature = signature;
        this.typePeriode = typePeriode;
        this.timestampGDH = timestampGDH;
        this.chemin = chemin;
    }

    /**
     * Leaves the strings and timestampGDH null and all amounts at 0 until setters fill them,
     * though chemin has no setter and stays null.
     */
    public ArchivPeriode() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getCumul() {
        return cumul;
    }

    public void setCumul(double cumul) {
        this.cumul = cumul;
    }

    public double getCumulPerpetual() {
        return cumulPerpetual;
    }

    public void setCumulPerpetual(double cumulPerpetual) {
        this.cumulPerpetual = cumulPerpetual;
    }

    public double getTva5() {
        return tva5;
    }

    public void setTva5(double tva5) {
        this.tva5 = tva5;
    }

    public double getTva10() {
        return tva10;
    }

    public void setTva10(double tva10) {
        this.tva10 = tva10;
    }

    public double getTva20() {
        return tva20;
    }

    public void setTva20(double tva20) {
        this.tva20 = tva20;
    }

    /**
     * Fields appear in a different order from the constructor: typePeriode and chemin come before
     * signature, and timestampGDH comes last, printed with Date.toString rather than the signature
     * date format. Every field, the last included, is followed by a comma.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(id);
        builder.append(",");
        builder.append(cumul);
        builder.append(",");
        builder.append(cumulPerpetual);
        builder.append(",");
        builder.append(tva5);
        builder.append(",");
        builder.append(tva10);
        builder.append(",");
        builder.append(tva20);
        builder.append(",");
        builder.append(typePeriode);
        builder.append(",");
        builder.append(chemin);
        builder.append(",");
        builder.append(signature);
        builder.append(",");
        builder.append(timestampGDH);
        builder.append(",");
        return builder.toString();
    }

    /**
     * Returns a reader that builds an instance from one row by column position. Reordering the
     * query's columns or the constructor's parameters would silently swap values of the same type,
     * for example cumul and cumulPerpetual.
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                return new ArchivPeriode(
                        dr.getString(1),
                        dr.getDouble(2),
                        dr.getDouble(3),
                        dr.getDouble(4),
                        dr.getDouble(5),
                        dr.getDouble(6),
                        dr.getString(7),
                        dr.getString(8),
                        dr.getTimestamp(9),
                        dr.getString(10)
                );
            }
        };
    }

    /**
     * Builds the fingerprint from the current field values only, recomputed on each call; no
     * earlier signature takes part in it. Only positive tax amounts produce an entry, so zero or
     * negative amounts leave no trace.
     */
    public String getEmprinteWithoutPreviousSignature() {
        
        /*
            Empreinte de l'archivage : taux:montant en centimes séparés par "|",
                puis le cumul en centimes, la date et le type "archivage"
         */
        StringBuilder builderEmprinteGrandPeriode = new StringBuilder();
        // Amounts are rounded to the nearest cent. For example, tva5 = 12.34 gives 0550:1234,
        // and 12.349 gives 1235.
        if (this.tva5 > 0d) {
            builderEmprinteGrandPeriode.
                    append("0550").
                    append(":").
                    append(Math.round(this.tva5 * 100));
        }
        // The tva10 entry takes a leading pipe only when a tva5 entry was already written, so the
        // list never starts with a separator: tva5 = 0 and tva10 = 3.2 give 1000:320.
        if (this.tva10 > 0d) {
            if (this.tva5 > 0d) {
                builderEmprinteGrandPeriode.
                        append("|1000").
                        append(":").
                        append(Math.round(this.tva10 * 100));
            } else {
                builderEmprinteGrandPeriode.
                        append("1000").
                        append(":").
                        append(Math.round(this.tva10 * 100));
            }
        }
        if (this.tva20 > 0d) {
            // With an earlier entry (tva5 or tva10), this appends |2000:750.
            if (this.tva5 > 0d || this.tva10 > 0d) {
                builderEmprinteGrandPeriode.
                        append("|2000").
                        append(":").
                        append(Math.round(this.tva20 * 100));
            } else {
                builderEmprinteGrandPeriode.
                        append("2000").
                        append(":").
                        append(Math.round(this.tva20 * 100));
            }
        }
        // This tail is always appended, so when no tax amount is positive the text starts with a
        // comma: all three at 0 and cumul = 100.5 give ",10050," followed by the formatted
        // timestamp, a comma and archivage.
        builderEmprinteGrandPeriode.
                append(",").
                append(Math.round(this.cumul * 100)).
                append(",").
                append(DataLogicSales.dateSignatureFormat.format(this.timestampGDH)).
                append(",").
                append("archivage");
        
        return builderEmprinteGrandPeriode.toString();
    }

}
