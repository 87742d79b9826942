/*
 * Backs the backup-settings view shown inside a Swing dialog. init fills the folder field and the
 * auto checkbox from the application properties. save passes both to JPanelConfigBack and closes.
 * close disposes the dialog on the Swing thread. init must run first, since save and close use the
 * stored app and dialog.
 */
package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.pos.config.JPanelConfigBack;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.util.AppVarUtils;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * La vue JavaFX des réglages de sauvegarde (popUp_Backup.fxml) : dossier et sauvegarde automatique.
 */
public class BackupController {

    @FXML
    TextField text_dir;
    @FXML
    CheckBox check_auto;

    private AppView app;
    private JDialog dialog;

    public void init(Scene scene, AppView app, JDialog dialog) throws BasicException {
        this.app = app;
        this.dialog = dialog;
        // With no backup.dir property, the user's home folder is proposed.
        text_dir.setText(app.getProperties().getProperty("backup.dir", System.getProperty("user.home")));
        // Only the exact yes constant ticks the box; a missing property leaves it unticked.
        check_auto.setSelected(AppVarUtils.CONFIG_FILE_VALUE_YES.equals(app.getProperties().getProperty("backup.auto")));
    }

    @FXML
    void save() {
        try {
            // If saving throws, the error is only logged and the dialog stays open.
            JPanelConfigBack.saveSettings(app, text_dir.getText(), check_auto.isSelected());
            close();
        } catch (IOException ex) {
            Logger.getLogger(BackupController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @FXML
    void close() {
        // The dialog is disposed on the Swing event thread, not the JavaFX thread this handler
        // runs on.
        SwingUtilities.invokeLater(dialog::dispose);
    }
}
