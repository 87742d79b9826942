/*
 * Describes one cash register session: an opening amount, whether it is open, opening and closing
 * dates, an addressMac string, the users who opened and closed it, and a closing amount. Rows
 * become instances through getSerializerRead, and getKey returns the numeric id as the IKeyed key.
 * Users arrive from a row only as id strings; the UserInfo fields stay empty until a caller fills
 * them through the setters.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.IKeyed;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.format.Formats;

import java.util.Date;

/**
 * Définition de la caisse.
 *
 *
 */
public class CaisseInfo implements IKeyed {

    private int id;
    /**
     * Boxed, and the constructor takes it as a Double too, so this amount can arrive null, unlike
     * fond_close.
     */
    private Double fond_caisse;
    private boolean ouverte;
    private Date dateOpen;
    private String addressMac;
    private Date dateClose;

    /**
     * Neither constructor nor the row reader sets these two; they stay null until setUser_open or
     * setUser_close is called, while user_open_id and user_close_id carry the ids read from the
     * row.
     */
    private UserInfo user_open;
    private UserInfo user_close;
    
    private String user_open_id;
    private String user_close_id;
    
    private Double fond_close;

    /**
     * fond_close is taken as a primitive double and boxed on assignment, so after this constructor
     * it is never null.
     */
    public CaisseInfo(int id, Double fond_caisse, boolean ouverte, Date dateOpen, String addressMac, Date dateClose,
            String user_open_id, String user_close_id, double fond_close) {
        this.id = id;
        this.fond_caisse = fond_caisse;
        this.ouverte = ouverte;
        this.dateOpen = dateOpen;
        this.addressMac = addressMac;
        this.dateClose = dateClose;
        this.user_open_id = user_open_id;
        this.user_close_id = user_close_id;
        this.fond_close = fond_close;
    }

    /**
     * Leaves every field at its default: id 0, ouverte false, everything else null.
     */
    public CaisseInfo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Double getFond_caisse() {
        return fond_caisse;
    }

    /**
     * Formats the opening amount with the shared currency format from Formats; the text layout
     * comes from that format, not from this class.
     */
    public String printFondCaisse(){
        return Formats.CURRENCY.formatValue(getFond_caisse());
    }
    
    public void setFond_caisse(Double fond_caisse) {
        this.fond_caisse = fond_caisse;
    }

    public boolean isOuverte() {
        return ouverte;
    }

    public void setOuverte(boolean ouverte) {
        this.ouverte = ouverte;
    }

    public Date getDateOpen() {
        return dateOpen;
    }

    public void setDateOpen(Date dateOpen) {
        this.dateOpen = dateOpen;
    }

    public String getAddressMac() {
        return addressMac;
    }

    public void setAddressMac(String addressMac) {
        this.addressMac = addressMac;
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

    public Double getFond_close() {
        return fond_close;
    }

    public void setFond_close(Double fond_close) {
        this.fond_close = fond_close;
    }

    /**
     * Returns the int id boxed as an Integer.
     */
    @Override
    public Object getKey() {
        return id;
    }

    /**
     * Reads nine columns by position: id, opening amount, open flag, opening timestamp,
     * addressMac, closing timestamp, opening user id, closing user id, closing amount. The order
     * must match the constructor's parameters.
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                return new CaisseInfo(
                        dr.getInt(1),
                        dr.getDouble(2),
                        dr.getBoolean(3),
                        dr.getTimestamp(4),
                        dr.getString(5),
                        dr.getTimestamp(6),
                        dr.getString(7),
                        dr.getString(8),
                        dr.getDouble(9)
                );
            }
        };
    }
}
