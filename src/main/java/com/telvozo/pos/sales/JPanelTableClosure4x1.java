package com.telvozo.pos.sales;

import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;

/**
 * Applies the table number and person count typed in the dialog, then closes it.
 */
class JPanelTableClosure4x1 implements ActionListener {
    private final JPanelTable.DeleteListener deleteListener;
    private final JTextField textNumber;
    private final JTextField textPerso;
    private final JDialog dialog;

    JPanelTableClosure4x1(JPanelTable.DeleteListener deleteListener, JTextField textNumber, JTextField textPerso, JDialog dialog) {
        this.deleteListener = deleteListener;
        this.textNumber = textNumber;
        this.textPerso = textPerso;
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        try {
            deleteListener.table.setNumber(Integer.parseInt(textNumber.getText()));
            deleteListener.table.setNumber_person(Integer.parseInt(textPerso.getText()));
        } catch (NumberFormatException e) {
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Saisissez des nombres.", 1500, NPosition.CENTER);
            return;
        }

        deleteListener.labelPersonne.setText(textPerso.getText() + " P");
        deleteListener.labelNumero.setText(textNumber.getText());
        dialog.dispose();
    }
}
