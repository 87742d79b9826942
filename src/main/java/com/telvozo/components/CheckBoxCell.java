package com.telvozo.components;

import com.telvozo.pos.ticket.TicketLineInfo;

import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

/**
 * Une ligne à cocher pour le paiement séparé : la case et le libellé de la ligne.
 */
public class CheckBoxCell extends HBox {

    private final CheckBox checkBox = new CheckBox();
    private final TicketLineInfo line;

    public CheckBoxCell(TicketLineInfo line) {
        this.line = line;
        Label label = new Label(line.printPanier() + "  " + line.printValueProduct());
        setSpacing(10);
        getChildren().addAll(checkBox, label);
    }

    public boolean isSelected() {
        return checkBox.isSelected();
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public TicketLineInfo getLine() {
        return line;
    }
}
