/*
 * Relays the user's choice between a split and a single payment back to the screen that opened it.
 * init must run first to set the parent pane and the is_main flag. separe or noSepare then
 * forwards the choice, always marked valid, to either the main or the suivi controller of that
 * parent.
 */
package com.telvozo.controllers.tabletto;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SepareTeblettoController {

    private TablettoController parentPane;
    private boolean is_main;

    public SepareTeblettoController() {
    }

    public void init(TablettoController parentPane, boolean is_main) {
        this.parentPane = parentPane;
        this.is_main = is_main;

    }

    public void separe() {
        try {
            sendInfo(true, true);
        } catch (IOException ex) {
            Logger.getLogger(SepareTeblettoController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void noSepare() {
        try {
            sendInfo(false, true);
        } catch (IOException ex) {
            Logger.getLogger(SepareTeblettoController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * An IOException from the target controller is logged by separe or noSepare and is not shown
     * to the user.
     */
    private void sendInfo(boolean separe, boolean valid) throws IOException {
        if (is_main) {
            parentPane.getMainController().loadAfterSeparement(separe, valid);
        } else {
            parentPane.getSuiviController().loadAfterSeparement(separe, valid);
        }
    }

}
