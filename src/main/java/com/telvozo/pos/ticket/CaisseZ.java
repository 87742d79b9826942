/*
 * Holds a summary record for one caisse session: its id, opening and closing dates, the caisse
 * number, the ids of the users who opened and closed it, three amounts (htAmount, taxAmount,
 * ttcAmount) and a running total. getSerializerRead builds instances from a ten-column row, getKey
 * exposes the id, and toString writes a comma-separated line with both dates as yyyy-MM-dd
 * HH:mm:ss. The UserInfo fields are not filled by the row reader and stay null until set.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.IKeyed;
import com.telvozo.data.loader.SerializerRead;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Définition de la caisseZ.
 *
 *
 */
public class CaisseZ implements IKeyed {

    private int id;
    private Date dateOpen;
    private Date dateClose;

    private UserInfo user_open;
    private UserInfo user_close;


    /**
     * Stored as a plain int read from column 4; no object is attached to it here.
     */
    private int caisse;
    
    private String user_open_id;
    private String user_close_id;
    
    /**
     * None of these amounts is checked against the others; the class keeps whatever the row or the
     * setters provide.
     */
    private double htAmount;
    private double taxAmount;
    private double ttcAmount;
    private double cumul;

    /**
     * Parameters follow the column order used by getSerializerRead, with caisse fourth, between
     * the closing date and the user ids.
     */
    public CaisseZ(int id, Date dateOpen, Date dateClose, int caisse, String user_open_id, String user_close_id, double htAmount, double taxAmount, double ttcAmount, double cumul) {
        this.id = id;
        this.dateOpen = dateOpen;
        this.dateClose = dateClose;
        this.caisse = caisse;
        this.user_open_id = user_open_id;
        this.user_close_id = user_close_id;
        this.htAmount = htAmount;
        this.taxAmount = taxAmount;
        this.ttcAmount = ttcAmount;
        this.cumul = cumul;
    }

    /**
     * Leaves both dates null, so toString fails on this object until both are set.
     */
    public CaisseZ() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getDateOpen() {
        return dateOpen;
    }

    public void setDateOpen(Date dateOpen) {
        this.dateOpen = dateOpen;
    }

    public Date getDateClose() {
        return dateClose;
    }

    public void setDateClose(Date dateClose) {
        this.dateClose = dateClose;
    }

    public UserInfo getUser_open() {
        return user_open;
    }

    public void setUser_open(UserInfo user_open) {
        this.user_open = user_open;
    }

    public UserInfo getUser_close() {
        return user_close;
    }

    public void setUser_close(UserInfo user_close) {
        this.user_close = user_close;
    }

    public String getUser_open_id() {
        return user_open_id;
    }

    public void setUser_open_id(String user_open_id) {
        this.user_open_id = user_open_id;
    }

    public String getUser_close_id() {
        return user_close_id;
    }

    public void setUser_close_id(String user_close_id) {
        this.user_close_id = user_close_id;
    }

    public int getCaisse() {
        return caisse;
    }

    public void setCaisse(int caisse) {
        this.caisse = caisse;
    }

    public double getHtAmount() {
        return htAmount;
    }

    public void setHtAmount(double htAmount) {
        this.htAmount = htAmount;
    }

    public double getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(double taxAmount) {
        this.taxAmount = taxAmount;
    }

    public double getTtcAmount() {
        return ttcAmount;
    }

    public void setTtcAmount(double ttcAmount) {
        this.ttcAmount = ttcAmount;
    }

    public double getCumul() {
        return cumul;
    }

    public void setCumul(double cumul) {
        this.cumul = cumul;
    }

    @Override
    public Object getKey() {
        return id;
    }

    /**
     * Columns 1 to 10 are read in constructor order; columns 7 to 10 are all doubles, so a
     * reordered query would swap amounts without any error.
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                return new CaisseZ(
                        dr.getInt(1),
                        dr.getTimestamp(2),
                        dr.getTimestamp(3),
                        dr.getInt(4),
                        dr.getString(5),
                        dr.getString(6),
                        dr.getDouble(7),
                        dr.getDouble(8),
                        dr.getDouble(9),
                        dr.getDouble(10)
                );
            }
        };
    }

    /**
     * A new SimpleDateFormat is built for each date because that class keeps mutable state and is
     * not safe to share between threads. Both dates must be non-null, since formatting null
     * throws. user_open and user_close are appended through their own toString, or as null when
     * never set; the user ids are not printed.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(id);
        builder.append(",");
        builder.append(id);
        builder.append(",");
        builder.append((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(dateOpen));
        builder.append(",");
        builder.append((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(dateClose));
        builder.append(",");
        builder.append(caisse);
        builder.append(",");
        builder.append(user_open);
        builder.append(",");
        builder.append(user_close);
        builder.append(",");
        builder.append(htAmount);
        builder.append(",");
        builder.append(taxAmount);
        builder.append(",");
        builder.append(ttcAmount);
        builder.append(",");
        builder.append(cumul);
        return builder.toString();
    }
}
