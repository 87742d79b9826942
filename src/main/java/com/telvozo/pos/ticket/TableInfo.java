/*
 * Holds a dining-room table: its storage id, its number and its seat count. The setters let the
 * table panel edit the object in place, and getSerializerRead builds stored tables from rows.
 */
package com.telvozo.pos.ticket;

import com.telvozo.data.loader.SerializerRead;

/**
 * Une table de la salle ; id vaut -1 tant qu'elle n'est pas enregistrée.
 */
public class TableInfo {

    /**
     * The -1 default applies only through the no-argument constructor; the three-argument
     * constructor overwrites it with the stored id.
     */
    private int id = -1;
    private int number;
    private int number_person;

    public TableInfo() {
    }

    public TableInfo(int id, int number, int number_person) {
        this.id = id;
        this.number = number;
        this.number_person = number_person;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getNumber_person() {
        return number_person;
    }

    public void setNumber_person(int number_person) {
        this.number_person = number_person;
    }

    public static SerializerRead getSerializerRead() {
        // Columns 1 to 3 are id, number and person count, in that order.
        return dr -> new TableInfo(dr.getInt(1), dr.getInt(2), dr.getInt(3));
    }
}
