/*
 * JButton subclass whose constructors only forward to JButton.
 */
package com.telvozo.data.gui;

import javax.swing.JButton;

public class CustomJButton extends JButton {

    public CustomJButton() {
    }

    public CustomJButton(String text) {
        super(text);
    }
}
