/*
 * Builds the list of payments to save for a sale and marks the credit notes it used. All "Espece"
 * entries are first merged into one and removed from the caller's list, which is changed in place.
 * For "Ticket Resto" or avoir payments that were overpaid, the excess is taken off the merged cash
 * total when cash paid is larger, or saved as a negative Avoir entry otherwise. The merged cash
 * entry is added last, and only when its total is positive; then each TicketAvoir is written back
 * through DataLogicOrder.
 */
package com.telvozo.pos.util;

import com.telvozo.basic.BasicException;
import com.telvozo.beans.TicketAvoir;
import com.telvozo.controllers.popUpPaymentController;
import com.telvozo.dao.DataLogicOrder;
import com.telvozo.pos.payment.PaymentInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PaymentUtils {
    public static List<PaymentInfo> getPaymentToSave(List<PaymentInfo> m_aPaymentInfo, Map<Integer, TicketAvoir> ticketAvoirs, DataLogicOrder dlOrders) throws BasicException {
        List<PaymentInfo> paymentsToSave = new ArrayList<>();
        List<PaymentInfo> paymentsToRemove = new ArrayList<>();
        // One accumulator that replaces every cash entry in the result.
        PaymentInfo paymentCash = new PaymentInfo();
        paymentCash.setNamePayment("Espece");
        for (PaymentInfo paymentInfo : m_aPaymentInfo) {
            if (paymentInfo.getName().equals("Espece")) {
                paymentCash.setTotal(paymentCash.getTotal() + paymentInfo.getTotal());
                paymentCash.setPaid(paymentCash.getPaid() + paymentInfo.getPaid());
                paymentsToRemove.add(paymentInfo);
            }
        }
        // Removal waits until after the loop, since removing during the for-each would throw
        // ConcurrentModificationException.
        m_aPaymentInfo.removeAll(paymentsToRemove);
        for (PaymentInfo paymentInfo : m_aPaymentInfo){
            // "Ticket Resto" must match exactly, while "avoir" matches in any case.
            if ((paymentInfo.getName().equals("Ticket Resto") || paymentInfo.getName().equalsIgnoreCase("avoir")) && paymentInfo.getPaid() > paymentInfo.getTotal()){
                double totalPayment = paymentInfo.getTotal();
                // Example: total 8 and paid 10 give paidAvoir 2, and the entry's total becomes 10.
                double paidAvoir = paymentInfo.getPaid() - totalPayment;
                paymentInfo.setTotal(paymentInfo.getPaid());
                // With cash paid 5 and excess 2, the cash total drops by 2; if cash paid is 2 or
                // less, a negative Avoir entry of -2 is added instead, ahead of the voucher
                // payment.
                if (paymentCash.getPaid() > paidAvoir) {
                    paymentCash.setTotal(paymentCash.getTotal() - paidAvoir);
                } else {
                    paymentsToSave.add(new PaymentInfo("Avoir", -paidAvoir, -paidAvoir));
                }
                paymentsToSave.add(paymentInfo);
            } else {
                paymentsToSave.add(paymentInfo);
            }
        }
        // A cash total of zero or below leaves cash out of the result, including when no cash
        // entry existed.
        if (paymentCash.getTotal() > 0) {
            paymentsToSave.add(paymentCash);
        }
        // Entries are updated one at a time; on failure the error is logged and rethrown, so
        // entries already updated stay updated and no list is returned.
        if (ticketAvoirs != null) {
            for (Map.Entry<Integer, TicketAvoir> entry : ticketAvoirs.entrySet()) {
                TicketAvoir value = entry.getValue();
                value.setUsed(true);
                try {
                    dlOrders.updateTicketAvoir(value);
                } catch (BasicException ex) {
                    Logger.getLogger(popUpPaymentController.class.getName()).log(Level.SEVERE, null, ex);
                    throw ex;
                }
            }
        }

        return paymentsToSave;
    }
}
