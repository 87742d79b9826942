/*
 * Immutable in practice: the constructor sets the ticket id, document id, line count, document
 * type, operator and document number, and the getters return them unchanged. There is no setter,
 * so values can only be set at construction.
 */
package com.telvozo.beans;

/**
 * La réimpression d'un document.
 */
public class Duplicata {

    private String idTicket;
    private String id_Doc;
    private int nbre_ligne;
    private String type_doc;
    private String user_operator;
    private int numDoc;

    /**
     * Parameter order matches field order. Swapping the two int arguments, or any two String
     * arguments, still compiles.
     */
    public Duplicata(String idTicket, String id_Doc, int nbre_ligne, String type_doc, String user_operator, int numDoc) {
        this.idTicket = idTicket;
        this.id_Doc = id_Doc;
        this.nbre_ligne = nbre_ligne;
        this.type_doc = type_doc;
        this.user_operator = user_operator;
        this.numDoc = numDoc;
    }

    public String getIdTicket() {
        return idTicket;
    }

    public String getId_Doc() {
        return id_Doc;
    }

    public int getNbre_ligne() {
        return nbre_ligne;
    }

    public String getType_doc() {
        return type_doc;
    }

    public String getUser_operator() {
        return user_operator;
    }

    public int getNumDoc() {
        return numDoc;
    }

}
