/*
 * Holds the header data of a printed document: the document and till numbers, the duplicate count,
 * the company identity (the same eight fields MarqueNFC carries), the date, the type, the line
 * count, the ticket id, the header and footer text, the status and the customer. Every value is
 * set once by the constructor and read through getters only. The Date reference is stored as
 * passed, with no copy, so later changes to that object by the caller show through getDate.
 */
package com.telvozo.pos.ticket;

import java.util.Date;

/**
 * L'en-tête d'un document imprimé.
 */
public class EnteteInfo {

    private String numDocument;
    private String numCaisse;
    private String version;
    /**
     * Kept as an int, unlike the String document and till numbers.
     */
    private int numDuplicata;
    private String company;
    private String adresse1;
    private String zipCode;
    private String city;
    private String country;
    private String siret;
    private String codeNAF;
    private String intraTVA;
    /**
     * The same Date object the caller passed in; it is not copied.
     */
    private Date date;
    private String typeDocument;
    /**
     * A count supplied by the caller; nothing here computes it from any list.
     */
    private int nbLines;
    private String idTicket;
    private String header;
    private String footer;
    private String status;
    private String customerName;

    /**
     * All twenty arguments are positional and most are adjacent Strings, so swapping two of them
     * still compiles and silently moves a value into the wrong header field.
     */
    public EnteteInfo(String numDocument, String numCaisse, String version, int numDuplicata, String company, String adresse1, String zipCode, String city, String country, String siret, String codeNAF, String intraTVA, Date date, String typeDocument, int nbLines, String idTicket, String header, String footer, String status, String customerName) {
        this.numDocument = numDocument;
        this.numCaisse = numCaisse;
        this.version = version;
        this.numDuplicata = numDuplicata;
        this.company = company;
        this.adresse1 = adresse1;
        this.zipCode = zipCode;
        this.city = city;
        this.country = country;
        this.siret = siret;
        this.codeNAF = codeNAF;
        this.intraTVA = intraTVA;
        this.date = date;
        this.typeDocument = typeDocument;
        this.nbLines = nbLines;
        this.idTicket = idTicket;
        this.header = header;
        this.footer = footer;
        this.status = status;
        this.customerName = customerName;
    }

    public String getNumDocument() {
        return numDocument;
    }

    public String getNumCaisse() {
        return numCaisse;
    }

    public String getVersion() {
        return version;
    }

    public int getNumDuplicata() {
        return numDuplicata;
    }

    public String getCompany() {
        return company;
    }

    public String getAdresse1() {
        return adresse1;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getSiret() {
        return siret;
    }

    public String getCodeNAF() {
        return codeNAF;
    }

    public String getIntraTVA() {
        return intraTVA;
    }

    public Date getDate() {
        return date;
    }

    public String getTypeDocument() {
        return typeDocument;
    }

    public int getNbLines() {
        return nbLines;
    }

    public String getIdTicket() {
        return idTicket;
    }

    public String getHeader() {
        return header;
    }

    public String getFooter() {
        return footer;
    }

    public String getStatus() {
        return status;
    }

    public String getCustomerName() {
        return customerName;
    }

}
