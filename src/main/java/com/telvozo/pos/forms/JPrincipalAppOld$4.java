package com.telvozo.pos.forms;

import com.telvozo.pos.ticket.CaisseInfo;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * L'ouverture de la caisse : un pavé numérique pour le fond de caisse (JPrincipalAppOldClosure4x1
 * à 4x13), puis "Valider" ouvre la caisse de ce poste et charge le menu.
 */
class JPrincipalAppOld$4 implements Runnable {

    final CaisseInfo caisse;
    final JPrincipalAppOld parent;

    JPrincipalAppOld$4(JPrincipalAppOld parent) {
        this.parent = parent;
        this.caisse = new CaisseInfo();
        this.caisse.setAddressMac(AppLocal.token);
    }

    @Override
    public void run() {
        Window window = SwingUtilities.getWindowAncestor(parent);
        JDialog dialog = new JDialog(window, "Ouverture de la caisse", Dialog.ModalityType.APPLICATION_MODAL);
        JLabel price = new JLabel("", JLabel.RIGHT);
        price.setFont(new Font("Arial", Font.BOLD, 28));
        price.setPreferredSize(new Dimension(300, 40));
        JPanel keys = new JPanel(new GridLayout(4, 3, 5, 5));
        String[] labels = {"7", "8", "9", "4", "5", "6", "1", "2", "3", ".", "0", "Effacer"};
        ActionListener[] actions = {new JPrincipalAppOldClosure4x9(this, price), new JPrincipalAppOldClosure4x10(this, price),
            new JPrincipalAppOldClosure4x11(this, price), new JPrincipalAppOldClosure4x6(this, price),
            new JPrincipalAppOldClosure4x7(this, price), new JPrincipalAppOldClosure4x8(this, price),
            new JPrincipalAppOldClosure4x3(this, price), new JPrincipalAppOldClosure4x4(this, price),
            new JPrincipalAppOldClosure4x5(this, price), new JPrincipalAppOldClosure4x12(this, price),
            new JPrincipalAppOldClosure4x2(this, price), new JPrincipalAppOldClosure4x13(this, price)};
        for (int i = 0; i < labels.length; i++) {
            JButton button = new JButton(labels[i]);
            button.setFont(new Font("Arial", Font.PLAIN, 24));
            button.addActionListener(actions[i]);
            keys.add(button);
        }
        JButton valider = new JButton("Valider");
        valider.setFont(new Font("Arial", Font.BOLD, 24));
        valider.addActionListener(new JPrincipalAppOldClosure4x1(this, price, dialog));

        JLabel fond = new JLabel("Fond de caisse", JLabel.CENTER);
        fond.setFont(new Font("Arial", Font.PLAIN, 20));
        JPanel top = new JPanel(new GridLayout(2, 1));
        top.add(fond);
        top.add(price);
        dialog.setLayout(new BorderLayout(5, 5));
        dialog.add(top, BorderLayout.NORTH);
        dialog.add(keys, BorderLayout.CENTER);
        dialog.add(valider, BorderLayout.SOUTH);
        dialog.setSize(360, 480);
        dialog.setLocationRelativeTo(window);
        dialog.setVisible(true);
    }
}
