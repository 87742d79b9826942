package com.telvozo.pos.sales;

import com.telvozo.basic.BasicException;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JFrame;

class JPanelTableClosure4x2 implements ActionListener {
    private final JPanelTable.DeleteListener deleteListener;
    private final JDialog dialog;

    JPanelTableClosure4x2(JPanelTable.DeleteListener deleteListener, JDialog dialog) {
        this.deleteListener = deleteListener;
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // only tables already stored have an id other than -1
        if (deleteListener.table.getId() != -1) {
            try {
                deleteListener.panel.dlSales.deleteTable(deleteListener.table.getId());
            } catch (BasicException ex) {
                Logger.getLogger(JPanelTable.class.getName()).log(Level.SEVERE, null, ex);
                new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Suppression impossible.", 1500, NPosition.CENTER);
                return;
            }
        }


        deleteListener.panel.tables.remove(deleteListener.table);
        deleteListener.panel.loadTables();
        this.dialog.dispose();
        new NotifyWindow(new JFrame(), NotifyType.SUCCESS_NOTIFICATION, "Table supprimé.", 1500, NPosition.CENTER);
    }
}
