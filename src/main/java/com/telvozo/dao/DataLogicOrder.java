/*
 * Reads and writes credit notes in the ticket_avoir table through the shared Session. An insert
 * returns the stored row with its generated id, a lookup reads one row by id, and an update writes
 * only the used flag back.
 */
package com.telvozo.dao;

import com.telvozo.basic.BasicException;
import com.telvozo.beans.TicketAvoir;
import com.telvozo.data.loader.Session;

import java.util.Date;

/**
 * Accès aux avoirs.
 */
public class DataLogicOrder {

    protected final Session s;

    public DataLogicOrder(Session s) {
        this.s = s;
    }

    /** Enregistre un avoir de ce montant, créé maintenant, et le rend avec son numéro. */
    public TicketAvoir insertTicketAvoir(double amount, Date dateExpiration) throws BasicException {
        // Inserting inside FINAL TABLE returns the new row in one statement, so the caller gets
        // the generated id and stored values without a second query.
        return s.find("SELECT id, amount, date_creation, date_expiration, used FROM FINAL TABLE"
                + " (INSERT INTO ticket_avoir (amount, date_creation, date_expiration) VALUES (?, ?, ?))",
                TicketAvoir.getSerializerRead(), amount, new Date(), dateExpiration);
    }

    public TicketAvoir getTicketAvoir(int id) throws BasicException {
        return s.find("SELECT id, amount, date_creation, date_expiration, used FROM ticket_avoir WHERE id = ?",
                TicketAvoir.getSerializerRead(), id);
    }

    public void updateTicketAvoir(TicketAvoir avoir) throws BasicException {
        // Only the used flag is written; amount and dates are not changed here.
        s.update("UPDATE ticket_avoir SET used = ? WHERE id = ?", avoir.isUsed(), avoir.getId());
    }
}
