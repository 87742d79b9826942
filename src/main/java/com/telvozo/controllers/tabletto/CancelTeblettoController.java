/*
 * Collects a cancellation reason on the tablet. A non-blank reason goes to the follow-up view's
 * loadAfterCancel, then returns to that view. An empty one only shows an error notice. init must
 * set the parent before valider or retour is used.
 */
package com.telvozo.controllers.tabletto;

import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;

import javafx.fxml.FXML;
import javafx.scene.control.TextArea;

import javax.swing.JFrame;

/**
 * L'annulation de la commande en attente choisie : sa raison est obligatoire.
 */
public class CancelTeblettoController {

    @FXML
    TextArea raison;

    private TablettoController parentPane;

    public void init(TablettoController parentPane) {
        this.parentPane = parentPane;
    }

    public void valider() {
        // A null or blank reason counts as empty, so spaces alone are refused.
        String text = raison.getText() == null ? "" : raison.getText().trim();
        if (text.isEmpty()) {
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Saisissez la raison de l'annulation.", 1500, NPosition.BOTTOM_RIGHT);
        } else {
            parentPane.getSuiviController().loadAfterCancel(text);
            retour();
        }
    }

    public void retour() {
        parentPane.loadView(parentPane.getRootSuivi(), true);
    }
}
