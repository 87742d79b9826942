package com.telvozo.pos.forms;

import com.telvozo.pos.ticket.PrinterInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Valeurs globales de la caisse, remplies au démarrage depuis procaisse.properties.
 */
public class AppLocal {

    /** En-tête et pied des tickets (ticket.header, ticket.footer). */
    public static String header = "";
    public static String footer = "";
    /** Identité de ce poste : son adresse MAC, sinon son nom d'hôte. */
    public static String token = machineToken();
    /** La clé de licence (licence), null si absente. */
    public static String licence;
    /** Coupe-papier automatique (printer.autocutter). */
    public static boolean autoCutter;
    /** Deuxième partie de la clé de signature : elle n'est pas livrée avec le code. */
    public static String pathon = "";
    /** Journal des événements techniques (JET). */
    public static final String JOURNAL_FILE = new File(System.getProperty("user.home"), "procaisse-jet.csv").getPath();
    /** L'imprimante des tickets de caisse : la première imprimante de type caisse. */
    public static PrinterInfo printerTicket;

    private static String machineToken() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (!ni.isLoopback() && mac != null && mac.length > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        sb.append(sb.length() > 0 ? "-" : "").append(String.format("%02X", b));
                    }
                    return sb.toString();
                }
            }
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return "localhost";
        }
    }
}
