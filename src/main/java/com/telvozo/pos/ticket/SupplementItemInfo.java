/*
 * An immutable record of an added ingredient: its supplement id and name, read through getters.
 */
package com.telvozo.pos.ticket;

/**
 * Un ingrédient ajouté à une ligne.
 */
public class SupplementItemInfo {

    private int id_supplement;
    private String name;

    public SupplementItemInfo(int id_supplement, String name) {
        this.id_supplement = id_supplement;
        this.name = name;
    }

    public int getId_supplement() {
        return id_supplement;
    }

    public String getName() {
        return name;
    }

}
