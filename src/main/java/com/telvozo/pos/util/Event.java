/*
 * One journal event with six fields, rendered two ways: toString gives a comma-separated line with
 * a readable timestamp, while getEmprinte builds the shorter string that is signed.
 */
package com.telvozo.pos.util;

import com.telvozo.dao.DataLogicSales;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Cette classe represente un couche physique des fichiers JET
 * 
 * 
 */
public class Event
{
    private int codeEvent;
    private String descriptif;
    private String codeOperator;
    private String typeDonnes;
    /**
     * Epoch milliseconds, turned into a Date by both renderings.
     */
    private long horodatage;
    private String informations;

    public Event(int codeEvent, String descriptif, String codeOperator,
	    String typeDonnes, long horodatage, String informations)
    {
	this.codeEvent = codeEvent;
	this.descriptif = descriptif;
	this.codeOperator = codeOperator;
	this.typeDonnes = typeDonnes;
	this.horodatage = horodatage;
	this.informations = informations;

    }

    @Override
    public String toString()
    {
	// Field order here is code, description, operator, data type, time, information; values are
	// joined without quoting.
	StringBuilder builder = new StringBuilder("");
	builder.append(codeEvent);
	builder.append(",");
	builder.append(descriptif);
	builder.append(",");
	builder.append(codeOperator);
	builder.append(",");
	builder.append(typeDonnes);
	builder.append(",");
	builder.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
		.format(new Date(horodatage)));
	builder.append(",");
	builder.append(informations);
	return builder.toString();
    }

    /**
     * Genere l'information a signer par la methode signer.
     */
    public String getEmprinte()
    {

	// Only code, description, time in DataLogicSales.dateSignatureFormat, operator and a fixed "1"
	// are used; data type and information are left out, so they do not affect the signed text.
	StringBuilder builder = new StringBuilder("");

	builder.append(codeEvent);
	builder.append(",");
	builder.append(descriptif);
	builder.append(",");
	builder.append(DataLogicSales.dateSignatureFormat.format(new Date(
		horodatage)));
	builder.append(",");
	builder.append(codeOperator);
	builder.append(",");
	builder.append("1");

	return builder.toString();
    }
}
