package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.beans.TicketAvoir;
import com.telvozo.dao.DataLogicOrder;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.payment.TPE;
import com.telvozo.pos.util.NumericUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Le paiement d'une commande : les paiements reçus (Espece, CB, Ticket Resto, Avoir), ce qui
 * reste dû et le rendu. PaymentTablettoController en est la vue sur la tablette.
 */
public class popUpPaymentController {

    protected AppView m_App;
    protected DataLogicOrder dlOrders;
    protected double total;
    protected final List<PaymentInfo> payments = new ArrayList<>();
    protected final Map<Integer, TicketAvoir> ticketAvoirs = new HashMap<>();

    protected void init(AppView m_App, double total) throws BasicException {
        this.m_App = m_App;
        this.total = total;
        dlOrders = (DataLogicOrder) m_App.getBean("com.telvozo.dao.DataLogicOrder");
    }

    public double getRest() {
        double paid = 0.0;
        for (PaymentInfo payment : payments) {
            paid += payment.getTotal();
        }
        return NumericUtils.round(total - paid);
    }

    /** Ce que les espèces données dépassent. */
    public double getChange() {
        double change = 0.0;
        for (PaymentInfo payment : payments) {
            if (payment.getName().equals("Espece")) {
                change += payment.getPaid() - payment.getTotal();
            }
        }
        return NumericUtils.round(change);
    }

    /**
     * Un paiement couvre au plus ce qui reste dû ; au-delà, les espèces sont rendues et un Ticket
     * Resto ou un avoir laisse un excédent (PaymentUtils). La carte n'est débitée que du reste.
     */
    public boolean addPayment(String name, double amount) {
        double rest = getRest();
        if (amount <= 0 || rest <= 0) {
            return false;
        }
        if (name.equals("CB")) {
            amount = Math.min(amount, rest);
            new TPE(m_App.getProperties().getProperty("tpe.port", "COM3")).initAndSend(amount);
        }
        payments.add(new PaymentInfo(name, Math.min(amount, rest), amount));
        return true;
    }

    /** L'avoir de ce numéro paie s'il existe, n'a pas servi et n'a pas expiré. */
    public boolean addAvoir(int number) throws BasicException {
        TicketAvoir avoir = dlOrders.getTicketAvoir(number);
        if (avoir == null || avoir.isUsed() || ticketAvoirs.containsKey(number)
                || avoir.getDateExpiration().before(new Date()) || !addPayment("Avoir", avoir.getAmount())) {
            return false;
        }
        ticketAvoirs.put(number, avoir);
        return true;
    }
}
