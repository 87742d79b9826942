package com.telvozo.dao;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.Session;
import com.telvozo.format.Formats;
import com.telvozo.pos.ticket.StockRapportView;
import com.telvozo.pos.ticket.TableInfo;
import com.telvozo.pos.util.SignatureGenerator;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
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

    /** Les tables de la salle, par numéro. */
    public List<TableInfo> getTables() throws BasicException {
        return s.list("SELECT id, number, number_person FROM tables_salle ORDER BY number", TableInfo.getSerializerRead());
    }

    /** Stocke la table ; une table nouvelle (id -1) reçoit son id. */
    public void saveTable(TableInfo table) throws BasicException {
        if (table.getId() == -1) {
            table.setId(s.<Integer>find("SELECT id FROM FINAL TABLE (INSERT INTO tables_salle (number, number_person) VALUES (?, ?))",
                    dr -> dr.getInt(1), table.getNumber(), table.getNumber_person()));
        } else {
            s.update("UPDATE tables_salle SET number = ?, number_person = ? WHERE id = ?", table.getNumber(), table.getNumber_person(), table.getId());
        }
    }

    /** Le stock de chaque produit à l'emplacement. */
    public List<StockRapportView> getStock(String location) throws BasicException {
        return s.list("SELECT p.id, p.name, COALESCE(st.units, 0) FROM products p LEFT JOIN stock st ON st.product_id = p.id AND st.location = ? ORDER BY p.name",
                dr -> new StockRapportView(dr.getInt(1), dr.getString(2), Formats.INT.formatValue(dr.getDouble(3))), location);
    }

    /** Un mouvement de stock : le stock de l'emplacement change et l'historique le garde. */
    public void addStockMovement(int productId, String location, double units, String reason) throws BasicException {
        if (s.update("UPDATE stock SET units = units + ? WHERE product_id = ? AND location = ?", units, productId, location) == 0) {
            s.update("INSERT INTO stock (product_id, location, units) VALUES (?, ?, ?)", productId, location, units);
        }
        s.update("INSERT INTO stock_history (product_id, location, units, reason, date_move) VALUES (?, ?, ?, ?, ?)",
                productId, location, units, reason, new Date());
    }

    /** Les quantités déplacées par produit, de from (inclus) à to (exclu). */
    public List<StockRapportView> getStockHistory(Date from, Date to) throws BasicException {
        return s.list("SELECT p.id, p.name, SUM(h.units) FROM stock_history h JOIN products p ON p.id = h.product_id"
                + " WHERE h.date_move >= ? AND h.date_move < ? GROUP BY p.id, p.name ORDER BY p.name",
                dr -> new StockRapportView(dr.getInt(1), dr.getString(2), Formats.INT.formatValue(dr.getDouble(3))), from, to);
    }

    /** Écrit toute la base dans le fichier (script SQL). */
    public void backup(File file) throws BasicException {
        s.list("SCRIPT TO ?", dr -> null, file.getPath());
    }

    /** Remplace toute la base par celle du fichier de sauvegarde. */
    public void restore(File file) throws BasicException {
        s.update("DROP ALL OBJECTS");
        s.update("RUNSCRIPT FROM ?", file.getPath());
    }
}
