package com.telvozo.pos.printer;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.beans.TicketAvoir;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppUserView;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.panels.PaymentsModel;
import com.telvozo.pos.ticket.CaisseInfo;
import com.telvozo.pos.ticket.EnteteInfo;
import com.telvozo.pos.ticket.MarqueNFC;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.PaymentLine;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.TableInfo;
import com.telvozo.pos.ticket.TaxeLine;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.ticket.UserCaisseInfo;
import com.telvozo.pos.util.AppVarUtils;

import java.awt.Window;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TableView;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PrinterHelperTest {

    private Session session;
    private DataLogicSales dlSales;
    private final Date now = new Date();
    /**
     * Order T1 number 12 uses TableInfo(3, 5, 4), from which the kitchen ticket shows "Table 5".
     * setUp adds the lines, and JUnit builds a new test instance per test, so each test starts
     * from a fresh line list.
     */
    private final TicketInfo order = new TicketInfo("T1", 12, "Sur Place", new TableInfo(3, 5, 4), now);
    private final EnteteInfo entete = new EnteteInfo("", "0", "4.1.18", 0, "Chez Paul", "1 rue Haute", "75001", "Paris",
            "France", "123", "5610A", "FR1", now, "Commande", 2, "T1", "", "", "pending", "");
    /**
     * getBean returns the test's DataLogicSales whatever class name is asked for. The other
     * methods return fixed values: empty properties, location "0" and no user view.
     */
    private final AppView app = new AppView() {
        public Properties getProperties() { return new Properties(); }
        public Object getBean(String className) { return dlSales; }
        public String getInventoryLocation() { return "0"; }
        public AppUserView getAppUserView() { return null; }
        public void closeAppView() { }
    };

    @BeforeEach
    void setUp() throws Exception {
        // The inserts give ticket T1 one Burger line at 12.5 × 2 and one 25.0 CB payment dated
        // now, which the summary test reads back.
        session = new Session("jdbc:h2:mem:printerhelper", "sa", "");
        dlSales = new DataLogicSales(session);
        session.update("INSERT INTO tickets (id, numero_order, status, user_id, date_paid) VALUES ('T1', 12, 'paid', '0', ?)", now);
        session.update("INSERT INTO ticket_lines (ticket_id, name, price, multiply, tax) VALUES ('T1', 'Burger', 12.5, 2, 10)");
        session.update("INSERT INTO payments (ticket_id, name, total, date_payment) VALUES ('T1', 'CB', 25.0, ?)", now);
        // QUEUE is static, so clearing it keeps documents queued by an earlier test out of the
        // queue checks.
        AppVarUtils.QUEUE = null;
        // Burger gets 1 and Coca gets 2 in the argument that the kitchen test pairs with printer
        // ids 1 and 2. That test expects printer 1 to receive only Burger and printer 2 only Coca.
        TicketLineInfo burger = new TicketLineInfo(1, 10, "Burger", 12.5, 2, 0, 10, 1, false, false, null);
        burger.getListSupplements().add(new OptionItemOrder(0, 10, 5, "Cheddar", "Burger", "", 1, 1.0));
        order.getLines().add(burger);
        order.getLines().add(new TicketLineInfo(2, 11, "Coca", 3, 1, 0, 10, 2, false, false, null));
    }

    @AfterEach
    void tearDown() {
        session.close();
    }

    private static ServerSocket listen(String ip) throws IOException {
        // A backlog of 10 lets connections made before accept is called wait in the queue, so
        // prints may start before the accepting thread runs.
        return new ServerSocket(9100, 10, InetAddress.getByName(ip));
    }

    /** What the next `count` connections send, as text. */
    private static CompletableFuture<List<String>> jobs(ServerSocket server, int count) {
        // Connections are accepted one after another, so the list keeps their arrival order.
        // readAllBytes returns only once the printing side closes the socket. An I/O failure fails
        // the future with an UncheckedIOException.
        return CompletableFuture.supplyAsync(() -> {
            List<String> jobs = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                try (Socket socket = server.accept()) {
                    jobs.add(new String(socket.getInputStream().readAllBytes(), "windows-1252"));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            return jobs;
        });
    }

    private static PrinterInfo printer(int id, String type, String ip) {
        // Every printer gets the same 42, 1 and "reseau" values; only the id, type and address
        // vary between tests.
        return new PrinterInfo(id, "P" + id, type, ip, 42, 1, "reseau");
    }

    @Test
    void eachKitchenPrinterGetsOnlyItsLines() throws Exception {
        try (ServerSocket kitchen = listen("127.0.0.1"); ServerSocket bar = listen("127.0.0.2")) {
            // Each listener waits for exactly one job, so a print that never arrives shows up as a
            // timeout after 10 seconds.
            CompletableFuture<List<String>> kitchenJobs = jobs(kitchen, 1), barJobs = jobs(bar, 1);
            new PrinterHelper().printOrder(order, List.of(printer(1, "cuisine", "127.0.0.1"), printer(2, "cuisine", "127.0.0.2")));
            String k = kitchenJobs.get(10, SECONDS).get(0), b = barJobs.get(10, SECONDS).get(0);
            assertTrue(k.contains("Commande N° 12") && k.contains("Sur Place - Table 5") && k.contains("2 x Burger") && k.contains("+ Cheddar"), k);
            assertTrue(b.contains("Commande N° 12") && b.contains("1 x Coca"), b);
            assertFalse(k.contains("Coca") || b.contains("Burger"));
        }
    }

    @Test
    void labelPrinterGetsOneLabelPerUnit() throws Exception {
        try (ServerSocket labels = listen("127.0.0.1")) {
            // Two jobs are expected, one per Burger unit. Each must carry order number 12, the
            // product and its supplement, and must end with P1.
            CompletableFuture<List<String>> jobs = jobs(labels, 2);
            new PrinterHelper().printOrder(order, List.of(printer(1, "etiquette", "127.0.0.1")));
            for (String label : jobs.get(10, SECONDS)) {
                assertTrue(label.contains("T35,20,7,1,1,0,0,R,B,'12'") && label.contains("'Burger'")
                        && label.contains("'+ Cheddar'") && label.endsWith("P1\n"), label);
            }
            // The future is already complete here; the second label is numbered 2 of 2.
            assertTrue(jobs.get().get(1).contains("'2/2'"));
        }
    }

    @Test
    void apostropheDoesNotEndALabelField() throws Exception {
        // Adds to the Burger line a supplement whose name contains an apostrophe.
        order.getLines().get(0).getListSupplements().add(new OptionItemOrder(0, 10, 6, "Sauce à l'ail", "Burger", "", 1, 0.0));
        try (ServerSocket labels = listen("127.0.0.1")) {
            CompletableFuture<List<String>> jobs = jobs(labels, 2);
            new PrinterHelper().printOrder(order, List.of(printer(1, "etiquette", "127.0.0.1")));
            String label = jobs.get(10, SECONDS).get(0);
            // Every line starting with T must hold exactly two apostrophes, the pair around its
            // field, so the one in "l'ail" must not be written as is.
            assertTrue(label.lines().filter(l -> l.startsWith("T")).allMatch(l -> l.chars().filter(c -> c == '\'').count() == 2), label);
        }
    }

    @Test
    void receiptsCarryTheirAmounts() throws Exception {
        // printerTicket is static and decides where the three receipts go.
        AppLocal.printerTicket = printer(9, "caisse", "127.0.0.1");
        CaisseInfo caisse = new CaisseInfo();
        // The till was opened one hour (3,600,000 ms) ago, so the payment seeded at now falls
        // after the opening date given to loadBydateOpen.
        caisse.setDateOpen(new Date(now.getTime() - 3600_000));
        caisse.setFond_caisse(50.0);
        // 30L keeps the product long: 30 × 86,400,000 = 2,592,000,000 would overflow int, whose
        // maximum is 2,147,483,647.
        Date expiry = new Date(now.getTime() + 30L * 86400_000);
        try (ServerSocket till = listen("127.0.0.1")) {
            // Three jobs are read in call order: closing report, summary, credit note. The indexes
            // below rely on each print connecting in that order.
            CompletableFuture<List<String>> jobs = jobs(till, 3);
            PrinterHelper helper = new PrinterHelper();
            helper.printCloseCaisse(5, 123.4, 10.0, 0.0, List.of(new PaymentLine("Espece", 100.0, 3)),
                    List.of(new TaxeLine("10%", 10, 112.18, 11.22)), List.of(new UserCaisseInfo("Paul", 123.4)), caisse,
                    new MarqueNFC("Chez Paul", null, null, null, null, null, null, null));
            helper.printSummary(PaymentsModel.loadBydateOpen(app, caisse.getDateOpen()), caisse);
            helper.printAvoir(15.5, entete, new TicketAvoir(7, 15.5, now, expiry, false));
            String close = jobs.get(10, SECONDS).get(0), summary = jobs.get().get(1), avoir = jobs.get().get(2);
            // Amounts come out in French format; for example, 123.4 prints as 123,40 €.
            for (String s : List.of("Chez Paul", "RAPPORT DE FERMETURE", "123,40 €", "10,00 €", "Espece (3)", "100,00 €", "TVA 10%", "112,18 €", "11,22 €", "Paul")) {
                assertTrue(close.contains(s), s);
            }
            // The expected 2,27 € agrees with the tax inside the 25.00 € payment at 10%: 25 − 25 /
            // 1.1 ≈ 2.27.
            for (String s : List.of("Fond de caisse", "50,00 €", "10.0%", "2,27 €", "CB", "25,00 €", "Administrateur")) {
                assertTrue(summary.contains(s), s);
            }
            assertTrue(avoir.contains("AVOIR N° 7") && avoir.contains("15,50 €") && avoir.contains(new SimpleDateFormat("dd/MM/yyyy").format(expiry)), avoir);
        }
    }

    @Test
    void failedPrintIsQueuedListedAndSentAgain() throws Exception {
        AppLocal.printerTicket = printer(9, "caisse", "127.0.0.2");
        // Registers T1's ticket as the pending document that the later reprint must record.
        Decreaser.getInstance(dlSales, "T1", "TICKET", 12);
        new PrinterHelper().printRappelTickets(12, order, entete, 0L);
        assertEquals(1, AppVarUtils.QUEUE.size());

        // Keeps the JavaFX runtime alive after its windows close, since the dialog hosts a
        // JFXPanel.
        Platform.setImplicitExit(false);
        // invokeLater leaves the test thread free to look for the dialog while it is shown.
        SwingUtilities.invokeLater(() -> {
            try {
                PrinterErrorsDialogue.showMessage(null, app);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Scene scene = null;
        // Polls up to 100 × 100 ms, about 10 s, for the showing dialog. It then takes the scene of
        // the JFXPanel that is the dialog's first content component.
        for (int i = 0; i < 100 && scene == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof PrinterErrorsDialogue && w.isShowing()) {
                    scene = ((JFXPanel) ((JDialog) w).getContentPane().getComponent(0)).getScene();
                }
            }
        }
        assertNotNull(scene);
        TableView<QueuedDocView> table = (TableView<QueuedDocView>) scene.lookup("#tableQueue");
        assertEquals(12, table.getItems().get(0).getCommandNum());
        assertEquals("TICKET", table.getItems().get(0).getTypeOrder());

        try (ServerSocket till = listen("127.0.0.2")) {
            CompletableFuture<List<String>> jobs = jobs(till, 1);
            fx(() -> {
                table.getSelectionModel().select(0);
                ((Button) table.getScene().lookup("#btnPrint")).fire();
            });
            String ticket = jobs.get(10, SECONDS).get(0);
            assertTrue(ticket.contains("Commande N° 12") && ticket.contains("2 x Burger") && ticket.contains("TOTAL"), ticket);
        }
        // A successful reprint empties both the queue and the dialog's table, and raises T1's
        // nb_print to 1.
        assertTrue(AppVarUtils.QUEUE.isEmpty() && table.getItems().isEmpty());
        assertEquals(1, session.<Integer>find("SELECT nb_print FROM tickets WHERE id = 'T1'", dr -> dr.getInt(1)));
        fx(() -> ((Button) table.getScene().lookup("#btnClose")).fire());
    }

    /**
     * Runs the action on the JavaFX thread and waits up to 10 s. If the action throws, done is
     * never completed and get ends in a TimeoutException.
     */
    private static void fx(Runnable action) throws Exception {
        CompletableFuture<Void> done = new CompletableFuture<>();
        Platform.runLater(() -> {
            action.run();
            done.complete(null);
        });
        done.get(10, SECONDS);
    }
}
