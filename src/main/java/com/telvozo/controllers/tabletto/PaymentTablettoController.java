/*
 * Runs the tablet payment pop-up on top of popUpPaymentController. init sets the amount due: the
 * ticket total minus fully paid lines, or, in separated mode, zero plus the value of each unpaid
 * line the user ticks. Every tick, payment or credit-note entry changes the inherited state, and
 * refresh redraws the total, remainder, change and payment list. valider or annuler passes a
 * six-slot Object array to the main or pending-orders controller, chosen by is_main. back then
 * swaps that controller's root view into the shared content pane, so init must run first to set
 * parentPane and is_main.
 */
package com.telvozo.controllers.tabletto;

import com.telvozo.basic.BasicException;
import com.telvozo.components.CheckBoxCell;
import com.telvozo.controllers.popUpPaymentController;
import com.telvozo.events.CustomCheckBoxListCell;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;

import javax.swing.JFrame;

/**
 * Le paiement sur la tablette ; séparé, on coche les lignes payées. "Valider" rend
 * {paiements, true, rendu, lignes payées, séparé, avoirs utilisés} à la vue qui l'a ouvert.
 */
public class PaymentTablettoController extends popUpPaymentController {

    @FXML
    ListView<CheckBoxCell> list_lines;
    @FXML
    Label label_total;
    @FXML
    Label label_rest;
    @FXML
    Label label_change;
    @FXML
    TextField field_amount;
    @FXML
    ListView<String> list_payments;

    /**
     * The tablet shell that opened this pop-up; it supplies both target controllers and the
     * content pane that back() restores.
     */
    private TablettoController parentPane;
    private TicketInfo ticket;
    /**
     * In separated mode the line list is shown, the total starts at zero, and only ticked lines
     * count as paid in valider.
     */
    private boolean separe;
    /**
     * Picks the receiver of the result: the main order controller when true, otherwise the
     * pending-orders controller.
     */
    private boolean is_main;

    /** Le dernier drapeau n'est pas lu (tous les appelants passent false). */
    public void init(AppView m_App, TablettoController parentPane, boolean separe, double total, TicketInfo ticket,
            boolean is_main, boolean unused) {
        this.parentPane = parentPane;
        this.separe = separe;
        this.ticket = ticket;
        this.is_main = is_main;
        // The base init gets the amount due; a BasicException is only logged, and the line list
        // below is still built.
        try {
            // Non-separated example: total 40.00 with one fully paid line worth 15.00 gives 25.00
            // due. Separated mode starts at 0.0 and grows through the checkbox listeners.
            init(m_App, separe ? 0.0 : total - paidValue());
        } catch (BasicException ex) {
            Logger.getLogger(PaymentTablettoController.class.getName()).log(Level.SEVERE, null, ex);
        }
        // setManaged(false) together with setVisible(false) also frees the layout space, not just
        // hides the list.
        list_lines.setVisible(separe);
        list_lines.setManaged(separe);
        list_lines.setCellFactory(list -> new CustomCheckBoxListCell());
        // The list is filled even when hidden, because valider collects its lines from these cells
        // in both modes.
        for (TicketLineInfo line : unpaidLines()) {
            CheckBoxCell cell = new CheckBoxCell(line);
            cell.getCheckBox().selectedProperty().addListener((obs, was, is) -> {
                // Checking a line worth 12.50 raises the total from 0 to 12.50, and unchecking it
                // subtracts the same value, so the total always matches the ticked lines.
                this.total += is ? line.getValue() : -line.getValue();
                refresh();
            });
            list_lines.getItems().add(cell);
        }
        refresh();
    }

    /** Ce que valent les lignes déjà payées (elles ne sont plus dues). */
    private double paidValue() {
        double value = 0.0;
        for (TicketLineInfo line : ticket.getLines()) {
            // A line counts only when all its units are paid: with multiply 3 and units_paid 2 it
            // adds 0, so partly paid lines stay fully due.
            value += line.getUnits_paid() < line.getMultiply() ? 0.0 : line.getValue();
        }
        return value;
    }

    private List<TicketLineInfo> unpaidLines() {
        List<TicketLineInfo> lines = new ArrayList<>();
        for (TicketLineInfo line : ticket.getLines()) {
            // Same test as paidValue, so each line is either already deducted from the total or
            // offered here, never both.
            if (line.getUnits_paid() < line.getMultiply()) {
                lines.add(line);
            }
        }
        return lines;
    }

    private void refresh() {
        label_total.setText("Total : " + Formats.CURRENCY.formatValue(total));
        // A negative remainder (overpayment) is shown as 0; the surplus appears as change instead.
        label_rest.setText("Reste : " + Formats.CURRENCY.formatValue(Math.max(0.0, getRest())));
        label_change.setText("Rendu : " + Formats.CURRENCY.formatValue(getChange()));
        list_payments.getItems().clear();
        for (PaymentInfo payment : payments) {
            list_payments.getItems().add(payment.getName() + " : " + Formats.CURRENCY.formatValue(payment.getPaid()));
        }
        // Clearing the field after every action means an empty field on the next payment takes the
        // whole remainder.
        field_amount.clear();
    }

    /** Le montant saisi ; vide, ce qui reste dû. */
    private void pay(String name) {
        try {
            // Accepts a decimal comma: "12,5" becomes "12.5" and parses to 12.5.
            String text = field_amount.getText().trim().replace(',', '.');
            // The amount is passed to addPayment as typed, even if it exceeds the remainder; the
            // excess shows up as change.
            addPayment(name, text.isEmpty() ? getRest() : Double.parseDouble(text));
        } catch (NumberFormatException ex) {
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Montant invalide.", 1500, NPosition.BOTTOM_RIGHT);
        }
        // Runs after a parse error too, which clears the bad entry.
        refresh();
    }

    public void payEspece() {
        pay("Espece");
    }

    public void payCB() {
        pay("CB");
    }

    public void payTicketResto() {
        pay("Ticket Resto");
    }

    /** Le champ porte le numéro de l'avoir. */
    public void payAvoir() {
        try {
            // A non-numeric field throws before addAvoir is called; a false return is treated as
            // an unknown or already-used credit note.
            if (!addAvoir(Integer.parseInt(field_amount.getText().trim()))) {
                new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Avoir invalide ou d\u00e9j\u00e0 utilis\u00e9.", 1500, NPosition.BOTTOM_RIGHT);
            }
        } catch (NumberFormatException | BasicException ex) {
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Num\u00e9ro d'avoir invalide.", 1500, NPosition.BOTTOM_RIGHT);
        }
        refresh();
    }

    public void valider() {
        List<TicketLineInfo> lines = new ArrayList<>();
        for (CheckBoxCell cell : list_lines.getItems()) {
            // Without separation every listed (unpaid) line is taken; with it only ticked ones
            // are.
            if (!separe || cell.isSelected()) {
                lines.add(cell.getLine());
            }
        }
        // Refuses to close when no line is selected, or no unpaid line exists, or money is still
        // owed.
        if (lines.isEmpty() || getRest() > 0) {
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Le paiement n'est pas complet.", 1500, NPosition.BOTTOM_RIGHT);
            return;
        }
        // Slot order is read by the receiving controller: payments, success flag, change, paid
        // lines, separated flag, credit notes used.
        Object[] result = {payments, true, getChange(), lines, separe, ticketAvoirs};
        if (is_main) {
            parentPane.getMainController().loadAfterPayment(result);
        } else {
            parentPane.getSuiviController().loadAfterPayment(result);
        }
        back();
    }

    public void annuler() {
        // Cancelling still returns the payments and credit notes entered so far, but with the flag
        // false, no change and no lines.
        Object[] result = {payments, false, 0.0, new ArrayList<TicketLineInfo>(), separe, ticketAvoirs};
        if (is_main) {
            parentPane.getMainController().loadAfterClosePayment(result);
        } else {
            parentPane.getSuiviController().loadAfterClosePayment(result);
        }
        back();
    }

    private void back() {
        // Replacing rather than overlaying removes this pop-up from the content pane.
        parentPane.loadView(is_main ? parentPane.getRootMain() : parentPane.getRootSuivi(), true);
    }
}
