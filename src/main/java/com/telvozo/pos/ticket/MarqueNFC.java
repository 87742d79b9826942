/*
 * Carries the eight company identity fields printed on documents, set once in the constructor and
 * read through getters. getSerializerRead maps one row of a query result onto a new instance,
 * reading the columns by position.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * L'identité de l'entreprise imprimée sur les documents (table marque_nf).
 */
public class MarqueNFC {

    private String company;
    private String adresse1;
    private String zipCode;
    private String city;
    private String country;
    private String siret;
    private String codeNAF;
    private String intraTVA;

    public MarqueNFC(String company, String adresse1, String zipCode, String city, String country, String siret, String codeNAF, String intraTVA) {
        this.company = company;
        this.adresse1 = adresse1;
        this.zipCode = zipCode;
        this.city = city;
        this.country = country;
        this.siret = siret;
        this.codeNAF = codeNAF;
        this.intraTVA = intraTVA;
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

    public static SerializerRead getSerializerRead() {
        // Columns 1 to 8 map, in order, to company, address, zip code, city, country, SIRET, NAF
        // code and intra-community VAT number, so the query must select them in exactly that
        // order.
        return dr -> new MarqueNFC(dr.getString(1), dr.getString(2), dr.getString(3), dr.getString(4),
                dr.getString(5), dr.getString(6), dr.getString(7), dr.getString(8));
    }

}
