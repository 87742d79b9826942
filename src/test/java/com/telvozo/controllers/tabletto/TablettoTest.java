/*
 * End-to-end tests of the tablet window, driven the way a user reaches it: log in on the Swing
 * desktop, pick "Tablette", then work in the JavaFX stage it opens. Each test writes a settings
 * file that points to a new in-memory H2 database, builds the app and seeds a till, two printers,
 * products, sizes and tables. Three listener threads act as network printers on port 9100 of
 * loopback addresses and collect what they receive in printed, keyed by IP, so tests can wait for
 * kitchen or receipt text. UI work goes through fx or run onto the FX thread, and database effects
 * are checked with SQL through value.
 */
package com.telvozo.controllers.tabletto;

import static com.telvozo.pos.sales.ScreensTest.notified;
import static com.telvozo.pos.sales.ScreensTest.waitFor;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.telvozo.beans.TicketAvoir;
import com.telvozo.components.CheckBoxCell;
import com.telvozo.dao.DataLogicOrder;
import com.telvozo.data.loader.Session;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.TableInfo;
import com.telvozo.pos.util.FilerUtils;
import com.telvozo.pos.util.PaymentUtils;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextInputControl;
import javafx.stage.Stage;
import javafx.stage.Window;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The tablet as the program opens it: menu "Tablette" of the desktop, then its own window. */
class TablettoTest {

    /**
     * Incremented for each test so every test gets its own in-memory database name and no rows
     * carry over.
     */
    private static int db;
    private JRootApp root;
    private Session s;
    private Parent ui;
    private final List<ServerSocket> printers = new ArrayList<>();
    /**
     * A concurrent map of StringBuffers, because the listener threads append while the test thread
     * reads.
     */
    private final Map<String, StringBuffer> printed = new ConcurrentHashMap<>();

    @BeforeAll
    static void toolkit() {
        // Without this, hiding the last stage in tearDown would end the FX platform, and the
        // runLater calls of later tests would never run.
        Platform.setImplicitExit(false);
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException started) {
            // another test class started it
        }
    }

    @BeforeEach
    void setUp() throws Exception {
        // The settings file is written before JRootApp is built, so the app opens this test's
        // database.
        File settings = FilerUtils.getInstance().getFileProperties();
        settings.getParentFile().mkdirs();
        Files.writeString(settings.toPath(), "db.url=jdbc:h2:mem:tablet" + (++db) + "\n");
        root = new JRootApp();
        s = root.getSession();
        // An open till row under this machine's token, so the app finds the till already open.
        s.update("INSERT INTO caisse (fond_caisse, ouverte, date_open, address_mac, user_open) VALUES (0, TRUE, ?, ?, '0')",
                new Date(), AppLocal.token);
        s.update("INSERT INTO printers (id, name, type, ip, type_printer) VALUES (1, 'Cuisine', 'cuisine', '127.0.0.1', 'reseau'),"
                + " (2, 'Bar', 'cuisine', '127.0.0.2', 'reseau')");
        s.update("INSERT INTO products (id, name, price, tax, printer_id) VALUES (1, 'Burger', 12.5, 10, 1), (2, 'Coca', 3, 10, 2),"
                + " (3, 'Pizza', 11, 10, NULL), (4, 'Menu', 15, 10, NULL)");
        // Gives Pizza two sized prices; the first test picks the junior size, priced 9.
        s.update("INSERT INTO product_sizes (product_id, label_size, price) VALUES (3, 'junior', 9), (3, 'Grande', 14)");
        // Thirteen tables, so that thirteen pending orders need a second page in the pending view.
        for (int i = 1; i <= 13; i++) {
            s.update("INSERT INTO tables_salle (id, number, number_person) VALUES (?, ?, 4)", i, i);
        }
        for (String ip : new String[]{"127.0.0.1", "127.0.0.2", "127.0.0.3"}) {
            ServerSocket server = new ServerSocket(9100, 10, InetAddress.getByName(ip));
            StringBuffer text = new StringBuffer();
            printers.add(server);
            printed.put(ip, text);
            // Each accepted connection is read to its end and appended as windows-1252 text;
            // closing the server in tearDown makes accept throw, which ends the thread.
            new Thread(() -> {
                while (true) {
                    try (Socket c = server.accept()) {
                        text.append(new String(c.getInputStream().readAllBytes(), Charset.forName("windows-1252")));
                    } catch (Exception closed) {
                        return;
                    }
                }
            }).start();
        }
    }

    @AfterEach
    void tearDown() throws Exception {
        // The window list is copied first because hiding a stage removes it from
        // Window.getWindows().
        run(() -> new ArrayList<>(Window.getWindows()).forEach(Window::hide));
        SwingUtilities.invokeAndWait(() -> List.of(java.awt.Window.getWindows()).forEach(java.awt.Window::dispose));
        for (ServerSocket server : printers) {
            server.close();
        }
        // A static setting; cleared so a receipt printer set by one test does not reach the next.
        AppLocal.printerTicket = null;
        s.close();
    }

    /** Runs on the FX thread and waits for it. */
    private static <T> T fx(Callable<T> work) {
        // The result or the exception of work is handed back through the future; a failure or a
        // wait over 30 seconds becomes an IllegalStateException. If it is called on the FX thread
        // itself, it blocks until that timeout.
        CompletableFuture<T> done = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                done.complete(work.call());
            } catch (Throwable e) {
                done.completeExceptionally(e);
            }
        });
        try {
            return done.get(30, SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static AbstractButton swingButton(Component c, String text) {
        // Depth-first search: the component itself wins if it is a button with that text, else the
        // first matching descendant; the result is null when nothing matches.
        AbstractButton found = c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()) ? (AbstractButton) c : null;
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            found = found != null ? found : swingButton(child, text);
        }
        return found;
    }

    /** The user logs in, chooses "Tablette" in the menu and the tablet window opens. */
    private void open() throws Exception {
        // Logs in as Administrateur, then picks the tablet from the menu, both on the Swing event
        // thread.
        SwingUtilities.invokeAndWait(() -> swingButton(root, "Administrateur").doClick());
        SwingUtilities.invokeAndWait(() -> swingButton(root, "Tablette").doClick());
        // The lookup yields null until a stage titled "Tablette - Administrateur" is shown; its
        // scene root becomes ui for every later node lookup.
        ui = waitFor(() -> fx(() -> Window.getWindows().stream().filter(w -> w instanceof Stage
                && "Tablette - Administrateur".equals(((Stage) w).getTitle())).map(w -> w.getScene().getRoot()).findFirst().orElse(null)));
    }

    private static void run(Runnable work) {
        // Adapts a Runnable to fx by returning null.
        fx(() -> {
            work.run();
            return null;
        });
    }

    /** A button of the shown views, by its text (a table's text starts with "Table N\n"). */
    private Button button(String text) {
        // A table button reads "Table 3\n" followed by the total, so "Table 3" matches it through
        // the newline rule but never "Table 13\n…", since the text must be followed by a newline.
        // Every node with the "button" style class is cast to Button.
        return fx(() -> (Button) ui.lookupAll(".button").stream().filter(n -> ((Button) n).getText() != null
                && (((Button) n).getText().equals(text) || ((Button) n).getText().startsWith(text + "\n"))).findFirst().orElse(null));
    }

    private void click(String... texts) {
        for (String text : texts) {
            Button b = button(text);
            // Fails with the missing text as the message, before any later text is clicked.
            assertNotNull(b, text);
            run(() -> b.fire());
        }
    }

    private <T extends Node> T node(String id) {
        // The cast to the caller's type is unchecked; id is a CSS selector such as "#combo_table".
        return fx(() -> (T) ui.lookup(id));
    }

    private void type(String id, String text) {
        // Sets the text directly, without key events.
        run(() -> ((TextInputControl) ui.lookup(id)).setText(text));
    }

    private String text(String id) {
        return fx(() -> ((Label) ui.lookup(id)).getText());
    }

    private Object value(String sql, Object... params) throws Exception {
        // Returns the first column as a string, so counts come back as "2".
        return s.find(sql, dr -> dr.getString(1), params);
    }

    private static String eur(double amount) {
        // Amounts are formatted with the app's own currency format, so expected texts match the
        // labels exactly.
        return Formats.CURRENCY.formatValue(amount);
    }

    /** A pending order of that table with one line per product. */
    private void order(String id, int table, int... products) throws Exception {
        // The order number equals the table number; each product id adds one line copied from
        // products with quantity 1, and an unknown id adds none.
        s.update("INSERT INTO tickets (id, numero_order, type, table_id, date_order, user_id) VALUES (?, ?, 'Sur Place', ?, ?, '0')",
                id, table, table, new Date());
        for (int product : products) {
            s.update("INSERT INTO ticket_lines (ticket_id, product_id, name, price, multiply, tax, printer_id)"
                    + " SELECT ?, id, name, price, 1, tax, printer_id FROM products WHERE id = ?", id, product);
        }
    }

    @Test
    void mainViewTakesAnOrderSendsItToTheKitchenAndThePendingViewListsIt() throws Exception {
        open();
        click("Pizza", "Junior");
        // Junior Pizza is 9; adding a Burger at 12.5 gives 21.5.
        assertEquals(eur(9), text("#label_total"));
        click("Burger");
        assertEquals(eur(21.5), text("#label_total"));
        ComboBox<TableInfo> tables = node("#combo_table");
        // Picks the third table; the count below expects it to be table 3.
        run(() -> tables.setValue(tables.getItems().get(2)));
        click("Envoyer");
        // Both lines, at 9 and 12.5, are saved on a pending ticket of table 3.
        assertEquals("2", value("SELECT COUNT(*) FROM ticket_lines l JOIN tickets t ON t.id = l.ticket_id"
                + " WHERE t.status = 'pending' AND t.table_id = 3 AND l.price IN (9, 12.5)"));
        // Burger's printer 1 listens on 127.0.0.1.
        waitFor(() -> printed.get("127.0.0.1").toString().contains("1 x Burger"));
        click("Commandes en attente");
        assertEquals("Table 3\n" + eur(21.5), button("Table 3").getText());
    }

    @Test
    void pendingViewPagesThenMajBringsTheOrderBackAndEnvoyerUpdatesIt() throws Exception {
        // One pending Burger order per table, 1 to 13.
        for (int i = 1; i <= 13; i++) {
            order("T" + i, i, 1);
        }
        open();
        click("Commandes en attente");
        // Table 13 is only on the second page, and Table 1 is only on the first.
        assertNull(button("Table 13"));
        click(">>");
        assertNotNull(button("Table 13"));
        assertNull(button("Table 1"));
        // Goes back a page, selects Table 2 and loads its order into the main view, where its
        // Burger gives 12.5.
        click("<<", "Table 2", "MAJ");
        assertEquals(eur(12.5), text("#label_total"));
        click("Coca", "Envoyer");
        // Sending again adds the Coca to T2, giving two lines and still one ticket for table 2;
        // only the new line is printed, so the Burger never reaches the kitchen printer.
        waitFor(() -> printed.get("127.0.0.2").toString().contains("1 x Coca"));
        assertEquals("2", value("SELECT COUNT(*) FROM ticket_lines WHERE ticket_id = 'T2'"));
        assertEquals("1", value("SELECT COUNT(*) FROM tickets WHERE table_id = 2"));
        assertFalse(printed.get("127.0.0.1").toString().contains("Burger"));
    }

    @Test
    void cashPaysTheOrderAndItLeavesTheList() throws Exception {
        // Two orders, so the test can check that only the paid one leaves the list.
        order("A", 1, 1);
        order("B", 2, 1);
        open();
        click("Commandes en attente", "Table 1", "Encaisser");
        type("#field_amount", "20");
        click("Espece");
        // 20 tendered against 12.5 gives 7.5 in change.
        assertEquals("Rendu : " + eur(7.5), text("#label_change"));
        click("Valider");
        assertEquals("paid", value("SELECT status FROM tickets WHERE id = 'A'"));
        // The payment keeps both the amount due (12.5) and the amount handed over (20).
        assertEquals("12.5/20.0", value("SELECT total || '/' || paid FROM payments WHERE ticket_id = 'A' AND name = 'Espece'"));
        assertNull(button("Table 1"));
        assertNotNull(button("Table 2"));
    }

    @Test
    void splitPaymentPaysTheTickedLineAndLeavesTheOtherDue() throws Exception {
        order("A", 1, 1, 2);
        // Set before open so the payment view offers "Séparer".
        root.getProperties().setProperty("payment.separe", "yes");
        open();
        click("Commandes en attente", "Table 1", "Encaisser", "Séparer");
        ListView<CheckBoxCell> lines = node("#list_lines");
        // Ticking the second line, the Coca at 3, makes 3 the amount to pay now.
        run(() -> lines.getItems().get(1).getCheckBox().setSelected(true));
        assertEquals("Reste : " + eur(3), text("#label_rest"));
        click("Espece", "Valider");
        // Only the Coca has a unit paid; the ticket stays pending, and paying again shows the
        // Burger's 12.5 still due.
        assertEquals("Burger:0.0|Coca:1.0", value("SELECT LISTAGG(name || ':' || units_paid, '|') WITHIN GROUP (ORDER BY name)"
                + " FROM ticket_lines WHERE ticket_id = 'A'"));
        assertEquals("pending", value("SELECT status FROM tickets WHERE id = 'A'"));
        click("Table 1", "Encaisser");
        assertEquals("Reste : " + eur(12.5), text("#label_rest"));
    }

    @Test
    void paymentsToSaveJoinTheCashAndLowerItByATicketRestoExcess() throws Exception {
        // Two cash payments join into one: totals 5 + 4 = 9, handed 5 + 10 = 15.
        List<PaymentInfo> saved = PaymentUtils.getPaymentToSave(new ArrayList<>(List.of(new PaymentInfo("Espece", 5, 5),
                new PaymentInfo("Espece", 4, 10))), null, null);
        assertEquals(1, saved.size());
        assertEquals(9.0, saved.get(0).getTotal());
        assertEquals(15.0, saved.get(0).getPaid());
        // A Ticket Resto of 10 against 7.5 due leaves a 2.5 excess, which lowers the cash from 5
        // to 2.5 while the Ticket Resto is saved at its full 10.
        saved = PaymentUtils.getPaymentToSave(new ArrayList<>(List.of(new PaymentInfo("Espece", 5, 5),
                new PaymentInfo("Ticket Resto", 7.5, 10))), null, null);
        assertEquals("Ticket Resto:10.0 Espece:2.5", saved.get(0).getName() + ":" + saved.get(0).getTotal() + " "
                + saved.get(1).getName() + ":" + saved.get(1).getTotal());
    }

    @Test
    void avoirPaysAndATicketRestoExcessWithoutCashBecomesAPrintedCreditNote() throws Exception {
        // Receipts go to the listener on 127.0.0.3.
        AppLocal.printerTicket = new PrinterInfo(9, "Caisse", "caisse", "127.0.0.3", 42, 1, "reseau");
        // A credit note of 5 that expires in a day; its id is typed and applied with "Avoir",
        // leaving 7.5 due on the 12.5 Burger.
        TicketAvoir avoir = ((DataLogicOrder) root.getBean("com.telvozo.dao.DataLogicOrder"))
                .insertTicketAvoir(5, new Date(System.currentTimeMillis() + 86400000L));
        order("A", 1, 1);
        open();
        click("Commandes en attente", "Table 1", "Encaisser");
        type("#field_amount", String.valueOf(avoir.getId()));
        click("Avoir");
        // A Ticket Resto of 10 against 7.5 leaves a 2.5 excess with no cash to absorb it. It is
        // saved as a -2.5 payment and becomes a new unused credit note of 2.5, printed with its
        // id.
        type("#field_amount", "10");
        click("Ticket Resto", "Valider");
        assertEquals("paid", value("SELECT status FROM tickets WHERE id = 'A'"));
        assertEquals("TRUE", value("SELECT used FROM ticket_avoir WHERE id = ?", avoir.getId()));
        assertEquals("-2.5|5.0|10.0", value("SELECT LISTAGG(total, '|') WITHIN GROUP (ORDER BY total) FROM payments"));
        String id = (String) value("SELECT id FROM ticket_avoir WHERE amount = 2.5 AND used = FALSE");
        waitFor(() -> printed.get("127.0.0.3").toString().contains("AVOIR N° " + id));
    }

    @Test
    void avoirThatCannotBeMarkedUsedSavesNoPaymentAndSaysSo() throws Exception {
        // A credit note that covers the whole 12.5 order.
        TicketAvoir avoir = ((DataLogicOrder) root.getBean("com.telvozo.dao.DataLogicOrder"))
                .insertTicketAvoir(12.5, new Date(System.currentTimeMillis() + 86400000L));
        order("A", 1, 1);
        open();
        click("Commandes en attente", "Table 1", "Encaisser");
        type("#field_amount", String.valueOf(avoir.getId()));
        click("Avoir");
        // The check is added after the note is applied but before Valider, so marking it used
        // fails; the payment must then be dropped and the order stay pending and listed.
        s.update("ALTER TABLE ticket_avoir ADD CHECK (NOT used)");
        click("Valider");
        waitFor(() -> notified("Paiement non enregistr"));
        assertEquals("pending/0", value("SELECT status || '/' || (SELECT COUNT(*) FROM payments) FROM tickets WHERE id = 'A'"));
        assertNotNull(button("Table 1"));
    }

    @Test
    void cancelRefusesAnEmptyReasonThenCancelsTheOrder() throws Exception {
        order("A", 1, 1);
        open();
        // Valider with an empty reason only brings a notice mentioning "raison", and the order
        // stays pending.
        click("Commandes en attente", "Table 1", "Annuler la commande", "Valider");
        waitFor(() -> notified("raison"));
        assertEquals("pending", value("SELECT status FROM tickets WHERE id = 'A'"));
        type("#raison", "Client parti");
        click("Valider");
        assertEquals("canceled/Client parti", value("SELECT status || '/' || raison FROM tickets WHERE id = 'A'"));
        assertNull(button("Table 1"));
    }

    @Test
    void reclameSendsEachLineToItsProductsPrinter() throws Exception {
        // A Burger and a Menu; the Menu line is flagged as a menu and gets its Coca through
        // line_products.
        order("A", 1, 1, 4);
        s.update("UPDATE ticket_lines SET menu = TRUE WHERE product_id = 4");
        // the Coca of the menu; this row's id (1) is not the Coca's product id (2)
        s.update("INSERT INTO line_products (line_id, id_carte, name_carte, id_product, name_product, number_product,"
                + " price_product, printer_id, index_carte) SELECT id, 1, 'Boisson', 2, 'Coca', 1, 0, 2, 0 FROM ticket_lines WHERE product_id = 4");
        open();
        // The button's text stacks the letters one per line.
        click("Commandes en attente", "Table 1", "R\nE\nC\nL\nA\nM\nE\nR");
        waitFor(() -> printed.get("127.0.0.1").toString().contains("1 x Burger"));
        waitFor(() -> printed.get("127.0.0.2").toString().contains("1 x Coca"));
        // Each line goes only to its own printer: the Burger to the kitchen, the menu's Coca to
        // the bar.
        assertFalse(printed.get("127.0.0.2").toString().contains("Burger"));
    }
}
