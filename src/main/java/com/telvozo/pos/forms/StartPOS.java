/*
 * Starts the JavaFX runtime, then builds the root panel on the Swing event thread. It copies
 * ticket settings and the till printer into AppLocal statics and shows the maximised main window.
 * Any startup failure is reported in a dialog and ends the process.
 */
package com.telvozo.pos.forms;

import com.telvozo.basic.BasicException;
import com.telvozo.pos.ticket.PrinterInfo;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Démarrage de la caisse.
 */
public class StartPOS {

    /** Troisième partie de la clé de signature : elle n'est pas livrée avec le code. */
    public static String pathto = "";

    public static void main(String[] args) throws Exception {
        // Les écrans JavaFX construisent leurs scènes avant que leur JFXPanel n'existe.
        Platform.setImplicitExit(false);
        // Starts the JavaFX toolkit with an empty task; setImplicitExit(false) above keeps it
        // running even when no JavaFX window is open.
        Platform.startup(() -> { });
        // Blocks main until start has run on the Swing event dispatch thread.
        SwingUtilities.invokeAndWait(StartPOS::start);
    }

    private static void start() {
        try {
            JRootApp root = new JRootApp();
            Properties props = root.getProperties();
            AppLocal.header = props.getProperty("ticket.header", "");
            AppLocal.footer = props.getProperty("ticket.footer", "");
            AppLocal.licence = props.getProperty("licence");
            // Only the exact value "true" enables the auto-cutter; a missing key gives false.
            AppLocal.autoCutter = "true".equals(props.getProperty("printer.autocutter"));
            // Looks up the printer whose type is "caisse"; the query orders matching rows by id.
            AppLocal.printerTicket = root.getSession().find("SELECT id, name, type, name_printer, ip, width, number, type_printer, port, band_rate"
                    + " FROM printers WHERE type = ? ORDER BY id", PrinterInfo.getSerializerRead(), "caisse");

            JFrame frame = new JFrame("Caisse");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(root);
            // 1024 x 768 is the size the window takes when it is restored from its maximised
            // state.
            frame.setSize(1024, 768);
            frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
            frame.setVisible(true);
        } catch (IOException | BasicException ex) {
            Logger.getLogger(StartPOS.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null, ex.getMessage(), "Caisse", JOptionPane.ERROR_MESSAGE);
            // Exit code 1, after the modal error dialog has been closed.
            System.exit(1);
        }
    }
}
