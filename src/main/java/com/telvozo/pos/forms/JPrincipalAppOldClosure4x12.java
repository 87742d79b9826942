package com.telvozo.pos.forms;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

class JPrincipalAppOldClosure4x12 implements ActionListener {

    final JLabel price;
    final JPrincipalAppOld$4 owner;


    JPrincipalAppOldClosure4x12(JPrincipalAppOld$4 owner, JLabel label) {
        this.owner = owner;
        this.price = label;

    }

    @Override
    public void actionPerformed(ActionEvent e) {

        if (this.price.getText().length() >= 1 && !this.price.getText().contains(".")) {
            this.price.setText(this.price.getText() + ".");
        }

    }
}
