package com.telvozo.dao;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.util.SignatureGenerator;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Accès aux ventes : commandes, lignes, paiements, caisse, impressions.
 */
public class DataLogicSales {

    /** Format des dates dans les empreintes signées. */
    public static DateFormat dateSignatureFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    private static boolean signerWarned;

    protected final Session s;

    public DataLogicSales(Session s) {
        this.s = s;
    }

    /**
     * Signe l'empreinte avec la clé de la caisse. Sans la clé complète (elle n'est pas livrée
     * avec le code), la signature est vide : le journal et les exports écrivent quand même leurs
     * lignes.
     */
    public static String signer(String emprinte) {
        try {
            return SignatureGenerator.getGenerator().encrypt(emprinte);
        } catch (IOException | GeneralSecurityException | IllegalArgumentException e) {
            if (!signerWarned) {
                signerWarned = true;
                Logger.getLogger(DataLogicSales.class.getName()).log(Level.WARNING, "Signature impossible : clé de signature absente", e);
            }
            return "";
        }
    }

    public void incrementPrinter(String idTicket) throws BasicException {
        s.update("UPDATE tickets SET nb_print = nb_print + 1 WHERE id = ?", idTicket);
    }

    public void incrementPrinterFacture(String idTicket) throws BasicException {
        s.update("UPDATE tickets SET nb_print_facture = nb_print_facture + 1 WHERE id = ?", idTicket);
    }

    /** Enregistre la réimpression et rend le nombre de duplicatas de ce document. */
    public int addDuplicataAndReturnNumberPrint(String idTicket, String idDoc, int nbreLigne, String typeDoc,
            String userOperator, int numDoc) throws BasicException {
        s.update("INSERT INTO duplicata (id_ticket, id_doc, nbre_ligne, type_doc, user_operator, num_doc) VALUES (?, ?, ?, ?, ?, ?)",
                idTicket, idDoc, nbreLigne, typeDoc, userOperator, numDoc);
        Integer count = s.find("SELECT COUNT(*) FROM duplicata WHERE id_ticket = ? AND type_doc = ?",
                dr -> dr.getInt(1), idTicket, typeDoc);
        return count;
    }
}
