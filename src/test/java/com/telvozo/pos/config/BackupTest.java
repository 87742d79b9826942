/*
 * Saves backup settings through the backup panel and checks that closing the app writes one
 * backup. The directory and auto flag go to the settings file through the Save button. The
 * directory property is then pointed at a subfolder in memory, and closeAppView is expected to
 * leave exactly one file there.
 */
package com.telvozo.pos.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.sales.ScreensTest;
import com.telvozo.pos.util.FilerUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class BackupTest {

    @Test
    void settingsAndBackupOnClose() throws Exception {
        JRootApp root = ScreensTest.start("");
        Session s = root.getSession();
        // A new folder per run, named with nanoTime, so old backups don't change the file count.
        File dir = new File(System.getProperty("user.home"), "backups" + System.nanoTime());
        JDialog dialog = new JDialog();
        JPanelConfigBack back = ScreensTest.onSwing(() -> new JPanelConfigBack(root, dialog));
        // The panel fields are filled and saved on the Swing event thread.
        SwingUtilities.invokeAndWait(() -> {
            back.textDir.setText(dir.getPath());
            back.checkAuto.setSelected(true);
            back.btnSave.doClick();
        });
        Properties saved = new Properties();
        try (InputStream in = new FileInputStream(FilerUtils.getInstance().getFileProperties())) {
            saved.load(in);
        }
        assertEquals(dir.getPath(), saved.getProperty("backup.dir"));
        assertEquals("yes", saved.getProperty("backup.auto"));

        File onClose = new File(dir, "close");
        // Only the in-memory property changes; closing reads it from root.
        root.getProperties().setProperty("backup.dir", onClose.getPath());
        SwingUtilities.invokeAndWait(root::closeAppView);
        assertEquals(1, onClose.listFiles().length);
        SwingUtilities.invokeAndWait(dialog::dispose);
        s.close();
    }
}
