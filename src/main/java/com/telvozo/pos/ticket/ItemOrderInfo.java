/*
 * An immutable record of one removed ingredient: its id, name and ref_web, set once in the
 * constructor and read through getters.
 */
package com.telvozo.pos.ticket;

/**
 * Un ingrédient retiré d'une ligne.
 */
public class ItemOrderInfo {

    private int id;
    private String name;
    private String ref_web;

    public ItemOrderInfo(int id, String name, String ref_web) {
        this.id = id;
        this.name = name;
        this.ref_web = ref_web;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRef_web() {
        return ref_web;
    }

}
