/*
 * Holds the sales queries for orders, lines, payments, the cash drawer, tax and stock reports,
 * tables and backups, all through one Session. Pending orders are saved with their new lines, then
 * marked paid line by line. Once no line is due, the order switches to paid and its units leave
 * stock. Most till reports are measured from the opening date of this machine's open cash drawer.
 * Line values are computed in SQL by one shared expression, so the sales, per-user and tax totals
 * agree.
 */
package com.telvozo.dao;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.data.loader.Session;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.ticket.CaisseInfo;
import com.telvozo.pos.ticket.MarqueNFC;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.PaymentLine;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductSizeInfo;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.StockRapportView;
import com.telvozo.pos.ticket.TableInfo;
import com.telvozo.pos.ticket.TaxeLine;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.ticket.UserCaisseInfo;
import com.telvozo.pos.ticket.UserInfo;
import com.telvozo.pos.util.SignatureGenerator;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Accès aux ventes : commandes, lignes, paiements, caisse, impressions.
 */
public class DataLogicSales {

    /** Format des dates dans les empreintes signées. */
    public static DateFormat dateSignatureFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Makes signer log the missing-key warning only once, not on every signature.
     */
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
            // On any listed exception the result is an empty string, so callers keep writing their
            // records.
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
        // Inserted before counting, so the returned count includes this reprint: the first reprint
        // of a ticket's document type returns 1.
        s.update("INSERT INTO duplicata (id_ticket, id_doc, nbre_ligne, type_doc, user_operator, num_doc) VALUES (?, ?, ?, ?, ?, ?)",
                idTicket, idDoc, nbreLigne, typeDoc, userOperator, numDoc);
        // Counted per ticket and document type, not per document number.
        Integer count = s.find("SELECT COUNT(*) FROM duplicata WHERE id_ticket = ? AND type_doc = ?",
                dr -> dr.getInt(1), idTicket, typeDoc);
        return count;
    }

    /** La valeur d'une ligne l : prix x quantité plus ses options (comme TicketLineInfo.getValue). */
    static final String LINE_VALUE = "(l.price * l.multiply + COALESCE((SELECT SUM(o.price * o.number_option)"
            + " FROM line_options o WHERE o.line_id = l.id), 0))";

    /**
     * Begins at FROM so it can be appended after any select list; its one parameter is the lower
     * bound on date_paid.
     */
    private static final String PAID_SINCE = " FROM ticket_lines l JOIN tickets t ON t.id = l.ticket_id"
            + " WHERE t.status = 'paid' AND t.date_paid >= ?";

    private static final String TICKET_SELECT = "SELECT t.id, t.numero_order, t.type, t.date_order, tb.id, tb.number, tb.number_person"
            + " FROM tickets t LEFT JOIN tables_salle tb ON tb.id = t.table_id ";

    /**
     * Column 5 is the table id from the LEFT JOIN; it is null for orders without a table, which
     * then get no TableInfo.
     */
    private static final SerializerRead TICKET_READ = dr -> new TicketInfo(dr.getString(1), dr.getInt(2), dr.getString(3),
            dr.getInt(5) == null ? null : new TableInfo(dr.getInt(5), dr.getInt(6), dr.getInt(7)), dr.getTimestamp(4));

    /**
     * Column positions follow the SELECT in lines(), where -1 stands for a missing product or
     * printer.
     */
    private static final SerializerRead LINE_READ = dr -> new TicketLineInfo(dr.getInt(1), dr.getInt(2), dr.getString(3),
            dr.getDouble(4), dr.getDouble(5), dr.getDouble(6), dr.getDouble(7), dr.getInt(8), dr.getBoolean(9),
            dr.getBoolean(10), dr.getString(11));

    // commandes

    /** Les commandes en attente qui ont une table, avec leur table et leurs lignes. */
    public List<TicketInfo> loadTicketAttenteTable() throws BasicException {
        return tickets("WHERE t.status = 'pending' AND t.table_id IS NOT NULL ORDER BY t.date_order");
    }

    /** Les commandes passées entre ces deux dates, avec leurs lignes. */
    public List<TicketInfo> loadAllTicket(Date from, Date to) throws BasicException {
        return tickets("WHERE t.date_order BETWEEN ? AND ? ORDER BY t.date_order", from, to);
    }

    private List<TicketInfo> tickets(String where, Object... params) throws BasicException {
        List<TicketInfo> tickets = s.list(TICKET_SELECT + where, TICKET_READ, params);
        // Each ticket costs further queries: its own lines first, then its external lines appended
        // after them.
        for (TicketInfo ticket : tickets) {
            ticket.setLines(loadLines(ticket.getId()));
            ticket.getLines().addAll(getTicketLineExterne(ticket.getId()));
        }
        return tickets;
    }

    public List<TicketLineInfo> loadLines(String idTicket) throws BasicException {
        return lines(idTicket, false);
    }

    public List<TicketLineInfo> getTicketLineExterne(String idTicket) throws BasicException {
        return lines(idTicket, true);
    }

    private List<TicketLineInfo> lines(String idTicket, boolean externe) throws BasicException {
        List<TicketLineInfo> lines = s.list("SELECT id, COALESCE(product_id, -1), name, price, multiply, units_paid, tax,"
                + " COALESCE(printer_id, -1), next, menu, ref_web FROM ticket_lines WHERE ticket_id = ? AND externe = ? ORDER BY id",
                LINE_READ, idTicket, externe);
        for (TicketLineInfo line : lines) {
            // Each line also loads its menu products and options, both ordered by id.
            line.setListProducts(s.list("SELECT id, id_carte, name_carte, id_product, name_product, number_product, price_product,"
                    + " printer_id, index_carte FROM line_products WHERE line_id = ? ORDER BY id",
                    ProductTicket.getSerializerRead(), line.getId()));
            line.setListSupplements(s.list("SELECT id, id_carte, name_carte, id_product, name_product, supplement, name_supplement,"
                    + " number_option, is_bold, price, index_carte, number_free, separate, multiple FROM line_options"
                    + " WHERE line_id = ? ORDER BY id", OptionItemOrder.getSerializerRead(), line.getId()));
        }
        return lines;
    }

    /** Ces lignes sont entièrement payées. */
    public void paidLines(List<TicketLineInfo> lines) throws BasicException {
        for (TicketLineInfo line : lines) {
            // Updates the in-memory line as well, so a later paidValue or unpaidLines sees it as
            // paid without reloading.
            line.setUnits_paid(line.getMultiply());
            s.update("UPDATE ticket_lines SET units_paid = multiply WHERE id = ?", line.getId());
        }
    }

    public void addPaymentTicket(TicketInfo ticket, List<PaymentInfo> payments) throws BasicException {
        for (PaymentInfo payment : payments) {
            // One row per payment, each stamped with the current time.
            s.update("INSERT INTO payments (ticket_id, name, total, paid, date_payment) VALUES (?, ?, ?, ?, ?)",
                    ticket.getId(), payment.getName(), payment.getTotal(), payment.getPaid(), new Date());
        }
    }

    /** La commande est payée quand plus aucune ligne n'est due ; ses unités sortent alors du stock du lieu. */
    public void paidTicketAttente(TicketInfo ticket, String location) throws BasicException {
        Integer unpaid = s.find("SELECT COUNT(*) FROM ticket_lines WHERE ticket_id = ? AND units_paid < multiply",
                dr -> dr.getInt(1), ticket.getId());
        // The status = 'pending' guard makes a repeat call update no row, so stock is not deducted
        // twice.
        if (unpaid == 0 && s.update("UPDATE tickets SET status = 'paid', date_paid = ? WHERE id = ? AND status = 'pending'",
                new Date(), ticket.getId()) > 0) {
            // Units are summed per product. For example, lines of product 7 with multiply 2 and 1
            // give 3 sold, so a stock of 10 becomes 7, and a product with no stock row gets a new
            // row at -3.
            s.update("MERGE INTO stock s USING (SELECT product_id, SUM(multiply) sold FROM ticket_lines"
                    + " WHERE ticket_id = ? AND product_id IS NOT NULL GROUP BY product_id) l"
                    + " ON s.product_id = l.product_id AND s.location = ?"
                    + " WHEN MATCHED THEN UPDATE SET units = s.units - l.sold"
                    + " WHEN NOT MATCHED THEN INSERT (product_id, location, units) VALUES (l.product_id, ?, -l.sold)",
                    ticket.getId(), location, location);
        }
    }

    public void cancelOrderPending(TicketInfo ticket, String raison, String userId) throws SQLException, BasicException {
        s.update("UPDATE tickets SET status = 'canceled', raison = ?, user_cancel = ?, date_cancel = ? WHERE id = ?",
                raison, userId, new Date(), ticket.getId());
    }

    public MarqueNFC getMarqueNF() throws BasicException {
        return s.find("SELECT company, adresse1, zip_code, city, country, siret, code_naf, intra_tva FROM marque_nf ORDER BY id",
                MarqueNFC.getSerializerRead());
    }

    public ProductInfoExt getProductInfoById(int id) throws BasicException {
        return s.find("SELECT p.id, p.name, p.price, c.name, p.tax, p.printer_id, p.ref_web FROM products p"
                + " LEFT JOIN categories c ON c.id = p.category_id WHERE p.id = ?", ProductInfoExt.getSerializerRead(), id);
    }

    public PrinterInfo getPrinterByID(int id) throws BasicException {
        return s.find("SELECT id, name, type, name_printer, ip, width, number, type_printer, port, band_rate FROM printers WHERE id = ?",
                PrinterInfo.getSerializerRead(), id);
    }

    public void deleteTable(int id) throws BasicException {
        s.update("DELETE FROM tables_salle WHERE id = ?", id);
    }

    // caisse

    /** La caisse ouverte de cette machine, avec l'utilisateur qui l'a ouverte ; null quand il n'y en a pas. */
    public CaisseInfo getCaisse(String token) throws BasicException {
        // The newest open drawer for this token, if several are open.
        CaisseInfo caisse = s.find("SELECT id, fond_caisse, ouverte, date_open, address_mac, date_close, user_open, user_close,"
                + " COALESCE(fond_close, 0) FROM caisse WHERE ouverte = TRUE AND address_mac = ? ORDER BY date_open DESC",
                CaisseInfo.getSerializerRead(), token);
        if (caisse != null) {
            caisse.setUser_open(s.find("SELECT id, name FROM people WHERE id = ?", UserInfo.getSerializerRead(), caisse.getUser_open_id()));
        }
        return caisse;
    }

    public void openCaisse(CaisseInfo caisse) throws BasicException {
        Integer id = s.find("SELECT id FROM FINAL TABLE (INSERT INTO caisse (fond_caisse, ouverte, date_open, address_mac, user_open)"
                + " VALUES (?, ?, ?, ?, ?))", dr -> dr.getInt(1), caisse.getFond_caisse(), caisse.isOuverte(),
                caisse.getDateOpen(), caisse.getAddressMac(), caisse.getUser_open().getId());
        // Copies the generated id and the opener's id into the object so it matches the stored
        // row.
        caisse.setId(id);
        caisse.setUser_open_id(caisse.getUser_open().getId());
    }

    public void closeCaisseWithoutCloture(CaisseInfo caisse, Double fondClose, String typePeriode, String chemin, String userId)
            throws BasicException {
        // An existing close date is kept; only a missing one is set to now.
        if (caisse.getDateClose() == null) {
            caisse.setDateClose(new Date());
        }
        caisse.setOuverte(false);
        s.update("UPDATE caisse SET ouverte = FALSE, date_close = ?, user_close = ?, fond_close = ?, type_periode = ?, chemin = ?"
                + " WHERE id = ?", caisse.getDateClose(), userId, fondClose, typePeriode, chemin, caisse.getId());
    }

    /** La date d'ouverture de la caisse ouverte de cette machine (null quand elle est fermée). */
    private Date dateOpen() throws BasicException {
        // Returns null when no drawer is open, and then every ">= ?" filter in the reports matches
        // no row.
        return s.find("SELECT date_open FROM caisse WHERE ouverte = TRUE AND address_mac = ? ORDER BY date_open DESC",
                dr -> dr.getTimestamp(1), AppLocal.token);
    }

    private double sum(String sql, Object... params) throws BasicException {
        Double value = s.find(sql, dr -> dr.getDouble(1), params);
        // SUM over no rows gives NULL, which is reported as 0.0.
        return value == null ? 0.0 : value;
    }

    /** Le chiffre d'affaires des commandes payées depuis l'ouverture. */
    public double getCA() throws BasicException {
        // Example value: a line at 10.00 with multiply 2 and one option at 1.50 taken twice counts
        // 23.00.
        return sum("SELECT SUM(" + LINE_VALUE + ")" + PAID_SINCE, dateOpen());
    }

    public double getCACanceled() throws BasicException {
        return sum("SELECT SUM(" + LINE_VALUE + ") FROM ticket_lines l JOIN tickets t ON t.id = l.ticket_id"
                + " WHERE t.status = 'canceled' AND t.date_cancel >= ?", dateOpen());
    }

    public Integer getNbOrder() throws BasicException {
        // Only orders paid since the drawer opened; cancelled and pending ones are not counted.
        return s.find("SELECT COUNT(*) FROM tickets t WHERE t.status = 'paid' AND t.date_paid >= ?", dr -> dr.getInt(1), dateOpen());
    }

    public List<UserCaisseInfo> getCAbyUser() throws BasicException {
        return getCAbyUser(dateOpen());
    }

    public List<UserCaisseInfo> getCAbyUser(Date from) throws BasicException {
        return s.list("SELECT p.name, SUM(" + LINE_VALUE + ") FROM ticket_lines l JOIN tickets t ON t.id = l.ticket_id"
                + " JOIN people p ON p.id = t.user_id WHERE t.status = 'paid' AND t.date_paid >= ?"
                + " GROUP BY p.name ORDER BY p.name", UserCaisseInfo.getSerializerRead(), from);
    }

    public List<PaymentLine> loadPayment() throws BasicException {
        return loadPayment(dateOpen());
    }

    /** Par mode de paiement : la somme et le nombre de paiements depuis cette date. */
    public List<PaymentLine> loadPayment(Date from) throws BasicException {
        return s.list("SELECT name, SUM(total), COUNT(*) FROM payments WHERE date_payment >= ? GROUP BY name ORDER BY name",
                PaymentLine.getSerializerRead(), from);
    }

    /** La TVA des lignes du catalogue, par taux. */
    public List<TaxeLine> getTaxeByDate() throws BasicException {
        return taxes(dateOpen(), " AND l.product_id IS NOT NULL");
    }

    /** La TVA des lignes sans produit (divers), par taux. */
    public List<TaxeLine> getTaxeDiversByDate() throws BasicException {
        return taxes(dateOpen(), " AND l.product_id IS NULL");
    }

    /** La TVA de toutes les lignes payées depuis cette date, par taux. */
    public List<TaxeLine> getTaxes(Date from) throws BasicException {
        return taxes(from, "");
    }

    private List<TaxeLine> taxes(Date from, String filter) throws BasicException {
        // Line values include tax, so net = value / (1 + rate/100) and tax = value - net. For
        // example, 120 at 20 gives 100 net and 20 tax.
        return s.list("SELECT tax || '%', tax, SUM(v) / (1 + tax / 100), SUM(v) - SUM(v) / (1 + tax / 100)"
                + " FROM (SELECT l.tax, " + LINE_VALUE + " v" + PAID_SINCE + filter + ") GROUP BY tax ORDER BY tax",
                TaxeLine.getSerializerRead(), from);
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
        // Products with no stock row at this location are listed with 0 units.
        return s.list("SELECT p.id, p.name, COALESCE(st.units, 0) FROM products p LEFT JOIN stock st ON st.product_id = p.id AND st.location = ? ORDER BY p.name",
                dr -> new StockRapportView(dr.getInt(1), dr.getString(2), Formats.INT.formatValue(dr.getDouble(3))), location);
    }

    /** Un mouvement de stock : le stock de l'emplacement change et l'historique le garde. */
    public void addStockMovement(int productId, String location, double units, String reason) throws BasicException {
        // The update affects no row when the product has no stock at this location yet, so the row
        // is created with these units.
        if (s.update("UPDATE stock SET units = units + ? WHERE product_id = ? AND location = ?", units, productId, location) == 0) {
            s.update("INSERT INTO stock (product_id, location, units) VALUES (?, ?, ?)", productId, location, units);
        }
        // Every movement is recorded, negative units included.
        s.update("INSERT INTO stock_history (product_id, location, units, reason, date_move) VALUES (?, ?, ?, ?, ?)",
                productId, location, units, reason, new Date());
    }

    /** Les quantités déplacées par produit entre ces deux dates. */
    public List<StockRapportView> getStockHistory(Date from, Date to) throws BasicException {
        // The sum is the net movement: plus 5 and minus 2 show as 3.
        return s.list("SELECT p.id, p.name, SUM(h.units) FROM stock_history h JOIN products p ON p.id = h.product_id"
                + " WHERE h.date_move BETWEEN ? AND ? GROUP BY p.id, p.name ORDER BY p.name",
                dr -> new StockRapportView(dr.getInt(1), dr.getString(2), Formats.INT.formatValue(dr.getDouble(3))), from, to);
    }

    /** Écrit toute la base dans le fichier (script SQL). */
    public void backup(File file) throws BasicException {
        // SCRIPT TO writes the whole database as an SQL script into the file; the rows it returns
        // are mapped to null and dropped.
        s.list("SCRIPT TO ?", dr -> null, file.getPath());
    }

    // tablette

    /** Les produits du catalogue, par nom. */
    public List<ProductInfoExt> getProducts() throws BasicException {
        return s.list("SELECT p.id, p.name, p.price, c.name, p.tax, p.printer_id, p.ref_web FROM products p"
                + " LEFT JOIN categories c ON c.id = p.category_id ORDER BY p.name", ProductInfoExt.getSerializerRead());
    }

    /** Les tailles du produit, par prix ; aucune quand il n'a qu'un prix. */
    public List<ProductSizeInfo> getProductSizes(int productId) throws BasicException {
        return s.list("SELECT id, product_id, label_size, price FROM product_sizes WHERE product_id = ? ORDER BY price",
                ProductSizeInfo.getSerializerRead(), productId);
    }

    /**
     * Enregistre la commande en attente : nouvelle (id null), elle reçoit son id et son numéro ;
     * sinon son type et sa table sont mis à jour. Ses lignes nouvelles (id 0) sont ajoutées et reçoivent leur id.
     */
    public void saveTicketAttente(TicketInfo ticket, String userId) throws BasicException {
        // A ticket without a table is stored with a NULL table_id.
        Integer tableId = ticket.getTable() == null ? null : ticket.getTable().getId();
        if (ticket.getId() == null) {
            ticket.setId(UUID.randomUUID().toString());
            // The next order number is the highest so far plus one, so the first order gets 1.
            ticket.setNumero_order(s.<Integer>find("SELECT COALESCE(MAX(numero_order), 0) + 1 FROM tickets", dr -> dr.getInt(1)));
            s.update("INSERT INTO tickets (id, numero_order, type, table_id, date_order, user_id) VALUES (?, ?, ?, ?, ?, ?)",
                    ticket.getId(), ticket.getNumero_order(), ticket.getType(), tableId, ticket.getDate(), userId);
        } else {
            s.update("UPDATE tickets SET type = ?, table_id = ? WHERE id = ?", ticket.getType(), tableId, ticket.getId());
        }
        for (TicketLineInfo line : ticket.getLines()) {
            // Only lines with id 0 are inserted; lines already stored are not updated here.
            if (line.getId() == 0) {
                // A printer id of -1 is stored as NULL, the value that lines() reads back as -1
                // through COALESCE.
                line.setId(s.<Integer>find("SELECT id FROM FINAL TABLE (INSERT INTO ticket_lines (ticket_id, product_id, name, price,"
                        + " multiply, tax, printer_id, ref_web) VALUES (?, ?, ?, ?, ?, ?, ?, ?))", dr -> dr.getInt(1), ticket.getId(),
                        line.getProductID(), line.getName(), line.getPrice(), line.getMultiply(), line.getTax(),
                        line.getPrinterID() == -1 ? null : line.getPrinterID(), line.getRef_web()));
            }
        }
    }
}
