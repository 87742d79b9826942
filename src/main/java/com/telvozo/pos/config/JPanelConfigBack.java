/*
 * Lets the user choose the backup folder and switch automatic backup on or off, then writes both
 * settings into the application Properties and saves them to the settings file. The static helpers
 * read the same backup.dir key. backup writes the whole database through DataLogicSales into a
 * file there whose name holds the time. autoBackup calls backup only when backup.auto holds the
 * yes value. savePanel carries the controls, and sauvegardAndRestorPanel is added below it empty
 * and is reachable through its getter.
 */
package com.telvozo.pos.config;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.FilerUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * La sauvegarde de la base : le dossier et la sauvegarde automatique à la fermeture (backup.dir,
 * backup.auto).
 */
public class JPanelConfigBack extends JPanel {

    final JTextField textDir = new JTextField(30);
    final JCheckBox checkAuto = new JCheckBox("Sauvegarde automatique à la fermeture");
    final JButton btnSave = new JButton("Enregistrer");
    private final JPanel savePanel = new JPanel();
    private final JPanel sauvegardAndRestorPanel = new JPanel();

    public JPanelConfigBack(AppView app, JDialog dialog) {
        // Starts with backup.dir, or with the user's home folder when that key is unset.
        textDir.setText(backupDir(app));
        // Ticked only when backup.auto equals the yes constant, so a missing key leaves it
        // unticked.
        checkAuto.setSelected(AppVarUtils.CONFIG_FILE_VALUE_YES.equals(app.getProperties().getProperty("backup.auto")));
        JButton btnDir = new JButton("Parcourir");
        btnDir.addActionListener(e -> {
            // The chooser opens at the folder currently typed and only allows folders. Cancelling
            // leaves the field unchanged.
            JFileChooser chooser = new JFileChooser(textDir.getText());
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                textDir.setText(chooser.getSelectedFile().getPath());
            }
        });
        btnSave.addActionListener(e -> {
            try {
                // The dialog closes only once the file is written. On IOException it stays open
                // with the typed values, and the error is shown.
                saveSettings(app, textDir.getText(), checkAuto.isSelected());
                dialog.dispose();
            } catch (IOException ex) {
                fail(ex);
            }
        });
        savePanel.add(new JLabel("Dossier de sauvegarde"));
        savePanel.add(textDir);
        savePanel.add(btnDir);
        savePanel.add(checkAuto);
        savePanel.add(btnSave);

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(savePanel);
        add(sauvegardAndRestorPanel);
    }

    public JPanel getSavePanel() {
        return savePanel;
    }

    public JPanel getSauvegardAndRestorPanel() {
        return sauvegardAndRestorPanel;
    }

    private static String backupDir(AppView app) {
        return app.getProperties().getProperty("backup.dir", System.getProperty("user.home"));
    }

    /** Écrit backup.dir et backup.auto dans le fichier de réglages. */
    public static void saveSettings(AppView app, String dir, boolean auto) throws IOException {
        Properties props = app.getProperties();
        props.setProperty("backup.dir", dir);
        props.setProperty("backup.auto", auto ? AppVarUtils.CONFIG_FILE_VALUE_YES : AppVarUtils.CONFIG_FILE_VALUE_NO);
        // store rewrites the whole file from every property held, not only these two keys. A null
        // comment still leaves the timestamp header line that Properties.store writes.
        try (OutputStream out = new FileOutputStream(FilerUtils.getInstance().getFileProperties())) {
            props.store(out, null);
        }
    }

    /** Écrit toute la base dans un fichier daté du dossier backup.dir et le rend. */
    public static File backup(AppView app) throws BasicException {
        File dir = new File(backupDir(app));
        // Creates any missing parent folders; an existing folder is left as it is.
        dir.mkdirs();
        // The name holds the time down to the second, so two backups within the same second get
        // the same name.
        File file = new File(dir, "procaisse-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".sql");
        ((DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales")).backup(file);
        return file;
    }

    /** À la fermeture (closeAppView) : une sauvegarde quand backup.auto vaut yes. */
    public static void autoBackup(AppView app) {
        // Only the exact yes value starts a backup; any other value, or a missing key, does
        // nothing.
        if (AppVarUtils.CONFIG_FILE_VALUE_YES.equals(app.getProperties().getProperty("backup.auto"))) {
            try {
                backup(app);
            } catch (BasicException ex) {
                // A failed backup is only logged, so the caller carries on.
                Logger.getLogger(JPanelConfigBack.class.getName()).log(Level.SEVERE, "Sauvegarde automatique impossible", ex);
            }
        }
    }

    private static void fail(Exception ex) {
        Logger.getLogger(JPanelConfigBack.class.getName()).log(Level.SEVERE, null, ex);
        // Shows the exception message in a centred error notification owned by a new JFrame.
        new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, ex.getMessage(), 3000, NPosition.CENTER);
    }
}
