package com.telvozo.service;

import com.telvozo.basic.BasicException;
import com.telvozo.beans.TicketAvoir;
import com.telvozo.dao.DataLogicOrder;
import com.telvozo.pos.forms.AppView;

import java.util.Date;

/**
 * Création des avoirs rendus au client.
 */
public class AvoirService {

    private final DataLogicOrder dlOrders;
    private final AppView m_App;

    public AvoirService(DataLogicOrder dlOrders, AppView m_App) {
        this.dlOrders = dlOrders;
        this.m_App = m_App;
    }

    /** Enregistre un avoir de la valeur absolue du montant (rendu en négatif par les paiements). */
    public TicketAvoir addTicketAvoir(double total, Date dateExpiration) throws BasicException {
        return dlOrders.insertTicketAvoir(Math.abs(total), dateExpiration);
    }
}
