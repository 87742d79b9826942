/*
 * Loads a till summary from DataLogicSales in a single call: tax lines, payment lines with their
 * running total, and revenue per user. Instances come only from loadBydateOpen, which fills the
 * lists once. The getters return those same lists, and amounts are formatted as currency only when
 * printed.
 */
package com.telvozo.pos.panels;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.ticket.PaymentLine;
import com.telvozo.pos.ticket.TaxLineInfo;
import com.telvozo.pos.ticket.TaxeLine;
import com.telvozo.pos.ticket.UserCaisseInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Le récapitulatif de la caisse depuis une date : TVA par taux, paiements par mode, CA par employé.
 */
public class PaymentsModel {

    private final List<TaxLineInfo> saleLines = new ArrayList<>();
    private final List<PaymentsLine> paymentLines = new ArrayList<>();
    private List<UserCaisseInfo> m_users;
    /**
     * Sum of every loaded payment value; for example, payments of 20.00 and 15.50 give 35.50.
     */
    private double paymentsTotal;

    private PaymentsModel() {
    }

    public static PaymentsModel loadBydateOpen(AppView app, Date dateOpen) throws BasicException {
        // The bean name must resolve to DataLogicSales, since the result is cast to it.
        DataLogicSales dlSales = (DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales");
        PaymentsModel model = new PaymentsModel();
        for (TaxeLine tax : dlSales.getTaxes(dateOpen)) {
            model.saleLines.add(new TaxLineInfo(tax.getName(), tax.getAmount()));
        }
        for (PaymentLine payment : dlSales.loadPayment(dateOpen)) {
            model.paymentLines.add(new PaymentsLine(payment.getM_PaymentType(), payment.getM_PaymentValue()));
            model.paymentsTotal += payment.getM_PaymentValue();
        }
        // Stored exactly as the DAO returns it, without copying.
        model.m_users = dlSales.getCAbyUser(dateOpen);
        return model;
    }

    public List<TaxLineInfo> getSaleLines() {
        return saleLines;
    }

    public List<PaymentsLine> getPaymentLines() {
        return paymentLines;
    }

    public List<UserCaisseInfo> getM_users() {
        return m_users;
    }

    public String printPaymentsTotal() {
        return Formats.CURRENCY.formatValue(paymentsTotal);
    }

    /**
     * One payment mode and its amount, kept as a raw double and formatted on demand.
     */
    public static class PaymentsLine {

        private final String type;
        private final double value;

        public PaymentsLine(String type, double value) {
            this.type = type;
            this.value = value;
        }

        public String printType() {
            return type;
        }

        public String printValue() {
            return Formats.CURRENCY.formatValue(value);
        }
    }
}
