/*
 * Tests the data layer directly on a new in-memory H2 database per test, with no UI. The seeded
 * pending ticket T1 on table number 4 holds a Menu Burger at 12 with Burger and Frites inside, two
 * Sodas at 2.5 with a 0.5 Citron supplement, and an outside "Divers" line of 4 with no product;
 * the test expects 12 + 5.5 + 4 = 21.5. The other tests pay it in two steps and read the recaps,
 * cancel it, open and close a till, rank stats by category and hour, store and use a credit note,
 * and query a closed session. The anonymous AppView hands dl to PaymentsModel and AvoirService.
 */
package com.telvozo.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.basic.BasicException;
import com.telvozo.beans.TicketAvoir;
import com.telvozo.data.loader.Session;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppUserView;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.panels.PaymentsModel;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.ticket.CaisseInfo;
import com.telvozo.pos.ticket.PaymentLine;
import com.telvozo.pos.ticket.TaxeLine;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.ticket.UserInfo;
import com.telvozo.service.AvoirService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DataLayerTest {

    /**
     * Gives each test its own database name.
     */
    private static int dbCount;
    private Session s;
    private DataLogicSales dl;

    /** La vue de l'application telle que PaymentsModel et AvoirService la voient. */
    private final AppView app = new AppView() {
        // A new empty Properties on each call, so nothing set on it is kept.
        public Properties getProperties() { return new Properties(); }
        // Returns dl whatever class name is asked for.
        public Object getBean(String className) { return dl; }
        // Location "0" is where sales take stock from in paymentInTwoStepsThenRecap.
        public String getInventoryLocation() { return "0"; }
        public AppUserView getAppUserView() { return null; }
        public void closeAppView() { }
    };

    @BeforeEach
    void pendingOrder() throws BasicException {
        s = new Session("jdbc:h2:mem:data" + (++dbCount), "sa", "");
        dl = new DataLogicSales(s);
        s.update("INSERT INTO tables_salle (id, number, number_person) VALUES (1, 4, 2)");
        s.update("INSERT INTO categories (id, name) VALUES (1, 'Menus'), (2, 'Boissons')");
        s.update("INSERT INTO products (id, name, price, category_id, tax) VALUES (1, 'Menu Burger', 12, 1, 10),"
                + " (2, 'Burger', 8, 1, 10), (3, 'Frites', 3, 1, 10), (4, 'Soda', 2.5, 2, 5.5)");
        // Soda stock of 10 at two locations; only location "0" should move.
        s.update("INSERT INTO stock (product_id, location, units) VALUES (4, '0', 10), (4, '1', 10)");
        s.update("INSERT INTO tickets (id, numero_order, type, table_id, date_order, user_id) VALUES ('T1', 7, 'Sur Place', 1, ?, '0')", new Date());
        // line_products and line_options below expect these lines to get ids 1, 2 and 3 in this
        // fresh database.
        s.update("INSERT INTO ticket_lines (ticket_id, product_id, name, price, multiply, tax, menu, externe) VALUES"
                + " ('T1', 1, 'Menu Burger', 12, 1, 10, TRUE, FALSE), ('T1', 4, 'Soda', 2.5, 2, 5.5, FALSE, FALSE),"
                + " ('T1', NULL, 'Divers', 4, 1, 20, FALSE, TRUE)");
        // The menu's Burger and Frites, priced 0 inside the menu line.
        s.update("INSERT INTO line_products (line_id, id_carte, name_carte, id_product, name_product, number_product, price_product,"
                + " printer_id, index_carte) VALUES (1, 1, 'Menu Burger', 2, 'Burger', 1, 0, -1, 0), (1, 1, 'Menu Burger', 3, 'Frites', 1, 0, -1, 1)");
        // A Citron supplement at 0.5 on the Soda line (id 2); the asserted line value is 2 × 2.5 +
        // 0.5 = 5.5.
        s.update("INSERT INTO line_options (line_id, id_carte, name_carte, id_product, name_product, supplement, name_supplement,"
                + " number_option, is_bold, price, index_carte, number_free, separate, multiple)"
                + " VALUES (2, 0, '', 4, 'Soda', 9, 'Citron', 1, FALSE, 0.5, 0, 0, FALSE, FALSE)");
    }

    @AfterEach
    void close() {
        s.close();
    }

    /**
     * Opens a till under token with a float of 150, dated a second back so payments made now fall
     * after its opening time.
     */
    private CaisseInfo open(String token) throws BasicException {
        CaisseInfo caisse = new CaisseInfo();
        caisse.setAddressMac(token);
        caisse.setFond_caisse(150.0);
        caisse.setOuverte(true);
        caisse.setDateOpen(new Date(System.currentTimeMillis() - 1000));
        caisse.setUser_open(new UserInfo("0", "Administrateur"));
        dl.openCaisse(caisse);
        return caisse;
    }

    @Test
    void pendingOrderWithItsLines() throws BasicException {
        List<TicketInfo> orders = dl.loadTicketAttenteTable();
        assertEquals(1, orders.size());
        // The table's number 4, not its id 1.
        assertEquals(4, orders.get(0).getTable().getNumber());
        assertEquals(21.5, orders.get(0).getTotal(), 1e-9);
        List<TicketLineInfo> lines = dl.loadLines("T1");
        // The outside Divers line is not among the loaded lines; getTicketLineExterne returns it
        // alone.
        assertEquals(List.of("Menu Burger", "Soda"), lines.stream().map(TicketLineInfo::getName).toList());
        assertEquals("Frites", lines.get(0).getListProducts().get(1).getNameProduct());
        assertEquals("Citron", lines.get(1).getListSupplements().get(0).getNameSupplement());
        assertEquals(5.5, lines.get(1).getValue(), 1e-9);
        List<TicketLineInfo> externe = dl.getTicketLineExterne("T1");
        assertEquals("Divers", externe.get(0).getName());
        assertEquals(1, externe.size());
    }

    @Test
    void paymentInTwoStepsThenRecap() throws BasicException {
        CaisseInfo caisse = open(AppLocal.token);
        TicketInfo order = dl.loadTicketAttenteTable().get(0);
        List<TicketLineInfo> lines = new ArrayList<>(order.getLines());

        // First step: the Menu line is paid by card 12, and the ticket still shows as pending.
        dl.paidLines(List.of(lines.remove(0)));
        dl.addPaymentTicket(order, List.of(new PaymentInfo("CB", 12, 12)));
        dl.paidTicketAttente(order, "0");
        assertEquals(1, dl.loadTicketAttenteTable().size());

        // Second step: the other lines are paid with 9.5 cash out of 20, and no pending order is
        // left.
        dl.paidLines(lines);
        dl.addPaymentTicket(order, List.of(new PaymentInfo("Espece", 9.5, 20)));
        dl.paidTicketAttente(order, "0");
        assertTrue(dl.loadTicketAttenteTable().isEmpty());
        // Soda at location "0" drops by 2 to 8, location "1" keeps 10, and a third row ends at -1.
        assertEquals(List.of(8.0, 10.0, -1.0), s.list("SELECT units FROM stock ORDER BY product_id DESC, location", dr -> dr.getDouble(1)));

        assertEquals(21.5, dl.getCA(), 1e-9);
        // Two payments, one order.
        assertEquals(1, dl.getNbOrder());
        assertEquals("Administrateur", dl.getCAbyUser().get(0).getName());
        assertEquals(21.5, dl.getCAbyUser().get(0).getTotal(), 1e-9);
        List<PaymentLine> payments = dl.loadPayment();
        assertEquals("CB", payments.get(0).getM_PaymentType());
        assertEquals(9.5, payments.get(1).getM_PaymentValue(), 1e-9);
        List<TaxeLine> taxes = dl.getTaxeByDate();
        assertEquals(List.of(5.5, 10.0), taxes.stream().map(TaxeLine::getRate).toList());
        // Tax is taken back out of tax-included prices: 5.5 at 5.5% gives 5.5 − 5.5/1.055, and
        // Divers 4 at 20% gives 4 − 4/1.2.
        assertEquals(5.5 - 5.5 / 1.055, taxes.get(0).getAmount(), 1e-9);
        assertEquals(4 - 4 / 1.2, dl.getTaxeDiversByDate().get(0).getAmount(), 1e-9);

        // The recap of payments since the till opened, read through the anonymous AppView.
        PaymentsModel recap = PaymentsModel.loadBydateOpen(app, caisse.getDateOpen());
        assertEquals(Formats.CURRENCY.formatValue(21.5), recap.printPaymentsTotal());
        assertEquals(3, recap.getSaleLines().size());
        assertEquals(Formats.CURRENCY.formatValue(12.0), recap.getPaymentLines().get(0).printValue());
        assertEquals(21.5, recap.getM_users().get(0).getTotal(), 1e-9);
    }

    @Test
    void cancelledOrder() throws Exception {
        open(AppLocal.token);
        // The cancelled 21.5 counts only in the cancelled turnover.
        dl.cancelOrderPending(dl.loadTicketAttenteTable().get(0), "client parti", "0");
        assertTrue(dl.loadTicketAttenteTable().isEmpty());
        assertEquals(21.5, dl.getCACanceled(), 1e-9);
        assertEquals(0.0, dl.getCA(), 1e-9);
    }

    @Test
    void caisseOpenAndClose() throws BasicException {
        open("AA-BB");
        CaisseInfo caisse = dl.getCaisse("AA-BB");
        assertEquals("Administrateur", caisse.getUser_open().getName());
        assertEquals(150.0, caisse.getFond_caisse(), 1e-9);
        // An unknown token has no till.
        assertNull(dl.getCaisse("CC-DD"));
        // Once closed, the till is no longer found for its token.
        dl.closeCaisseWithoutCloture(caisse, null, "j", null, "0");
        assertNull(dl.getCaisse("AA-BB"));
    }

    @Test
    void statsByCategoryAndHour() throws BasicException {
        // T1 is paid at 12:40 for 21.5, and T2 at 11:15 for four Sodas, 4 × 2.5 = 10; the range
        // runs from 00:40 to 23:40 today.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 11);
        cal.set(Calendar.MINUTE, 15);
        Date at11 = cal.getTime();
        cal.set(Calendar.HOUR_OF_DAY, 12);
        cal.set(Calendar.MINUTE, 40);
        Date at12 = cal.getTime();
        s.update("UPDATE tickets SET status = 'paid', date_paid = ? WHERE id = 'T1'", at12);
        s.update("INSERT INTO tickets (id, numero_order, status, date_paid) VALUES ('T2', 8, 'paid', ?)", at11);
        s.update("INSERT INTO ticket_lines (ticket_id, product_id, name, price, multiply, tax) VALUES ('T2', 4, 'Soda', 2.5, 4, 5.5)");
        cal.set(Calendar.HOUR_OF_DAY, 0);
        Date from = cal.getTime();
        cal.set(Calendar.HOUR_OF_DAY, 23);
        DataLogicStats stats = new DataLogicStats(s);

        Map<String, Double> rank = stats.getRankCategories(from, cal.getTime());
        // Boissons, 5.5 + 10 = 15.5, comes before Menus at 12; the Divers line has no category.
        assertEquals(List.of("Boissons", "Menus"), List.copyOf(rank.keySet()));
        assertEquals(15.5, rank.get("Boissons"), 1e-9);
        assertEquals(Map.of(11, 10.0, 12, 21.5), stats.loadSatisticByHour(from, cal.getTime()));
    }

    @Test
    void avoirStoredThenUsed() throws BasicException {
        DataLogicOrder dlOrders = new DataLogicOrder(s);
        // A negative total, as payments hand it over, is stored as 7.5.
        TicketAvoir avoir = new AvoirService(dlOrders, app).addTicketAvoir(-7.5, new Date());
        assertEquals(7.5, dlOrders.getTicketAvoir(avoir.getId()).getAmount(), 1e-9);
        avoir.setUsed(true);
        dlOrders.updateTicketAvoir(avoir);
        assertTrue(dlOrders.getTicketAvoir(avoir.getId()).isUsed());
    }

    @Test
    void queryAfterCloseFails() {
        s.close();
        // Once the session is closed, a query raises BasicException.
        assertThrows(BasicException.class, () -> dl.getMarqueNF());
    }
}
