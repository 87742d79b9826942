package com.telvozo.pos.forms;

import com.telvozo.basic.BasicException;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

class JPrincipalAppOldClosure4x1 implements ActionListener {

    final JLabel price;
    final JDialog dialog;
    final JPrincipalAppOld$4 owner;


    JPrincipalAppOldClosure4x1(JPrincipalAppOld$4 owner, JLabel label, JDialog jDialog) {
        this.owner = owner;
        this.price = label;
        this.dialog = jDialog;

    }

    @Override
    public void actionPerformed(ActionEvent e) {

        this.owner.caisse.setFond_caisse(Double.parseDouble(this.price.getText().isEmpty() ? "0.0" : this.price.getText()));
        this.owner.caisse.setOuverte(true);
        this.owner.caisse.setDateOpen(new Date());
        this.owner.caisse.setUser_open(this.owner.parent.m_appview.getAppUserView().getUser().getUserInfo());
        try {
            this.owner.parent.dlSales.openCaisse(this.owner.caisse);
        } catch (BasicException ex) {
            Logger.getLogger(JPrincipalAppOld.class.getName()).log(Level.SEVERE, null, ex);
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Ouverture de la caisse impossible.", 3000, NPosition.CENTER);
            return;
        }
        this.dialog.dispose();
        try {
            this.owner.parent.loadMenu();
        } catch (IOException | SQLException | BasicException ex) {
            Logger.getLogger(JPrincipalAppOld.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
}
