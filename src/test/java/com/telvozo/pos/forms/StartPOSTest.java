/*
 * Starts the program as StartPOS does, in a frame on a new in-memory database, and drives the till
 * through its Swing screens. The tests open the till with the keypad, keep the dialog open when
 * opening fails, and close the till after checking the recap, the printed report and the journal.
 * A fourth test checks that, with auto logoff on, the user is logged out after no input. Buttons
 * are found by text among showing components and clicked on the event thread once they appear.
 */
package com.telvozo.pos.forms;

import static com.telvozo.pos.sales.ScreensTest.notified;
import static com.telvozo.pos.sales.ScreensTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.dao.DataLogicSales;
import com.telvozo.data.loader.Session;
import com.telvozo.format.Formats;
import com.telvozo.pos.ticket.CaisseInfo;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.util.FilerUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class StartPOSTest {

    /**
     * Gives each test its own database name.
     */
    private static int db;
    private JFrame frame;
    private JRootApp root;
    private DataLogicSales dlSales;

    /** Le programme comme StartPOS le monte, sur une base neuve et avec ces réglages en plus. */
    private void start(String more) throws Exception {
        File settings = FilerUtils.getInstance().getFileProperties();
        settings.getParentFile().mkdirs();
        Files.writeString(settings.toPath(),
                "db.url=jdbc:h2:mem:start" + (++db) + "\n" + more);
        // The app and frame are built on the event thread; the checked constructor exception is
        // rethrown unchecked because the lambda cannot throw it.
        SwingUtilities.invokeAndWait(() -> {
            try {
                root = new JRootApp();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            frame = new JFrame();
            frame.add(root);
            frame.setSize(1024, 768);
            frame.setVisible(true);
        });
        dlSales = (DataLogicSales) root.getBean("com.telvozo.dao.DataLogicSales");
    }

    @AfterEach
    void tearDown() throws Exception {
        // Every window, dialogs included, is disposed before the session is closed.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
        root.getSession().close();
    }

    private static <T extends Component> List<T> all(Component c, Class<T> type, List<T> found) {
        // Only showing components count, so buttons of hidden panels are never matched.
        if (type.isInstance(c) && c.isShowing()) {
            found.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                all(child, type, found);
            }
        }
        return found;
    }

    private static AbstractButton button(Container c, String text) {
        return all(c, AbstractButton.class, new ArrayList<>()).stream()
                .filter(b -> b.getText().equals(text)).findFirst().orElse(null);
    }

    private static void click(Container c, String... texts) throws Exception {
        for (String text : texts) {
            // Waits until the button is shown, then clicks it on the event thread.
            AbstractButton b = waitFor(() -> button(c, text));
            SwingUtilities.invokeAndWait(b::doClick);
        }
    }

    private static JDialog openingDialog() {
        for (Window w : Window.getWindows()) {
            // The till opening dialog, found by its title among the shown dialogs.
            if (w instanceof JDialog && w.isShowing() && "Ouverture de la caisse".equals(((JDialog) w).getTitle())) {
                return (JDialog) w;
            }
        }
        return null;
    }

    private void openCaisse() throws Exception {
        // A till for this machine with a float of 50, opened a minute ago, so logging in skips the
        // opening dialog.
        CaisseInfo caisse = new CaisseInfo(0, 50.0, true, new Date(System.currentTimeMillis() - 60000), AppLocal.token, null, null, null, 0);
        caisse.setUser_open(new AppUser("0", "Administrateur").getUserInfo());
        dlSales.openCaisse(caisse);
    }

    @Test
    void keypadOpensTheCaisseThenTheMenuShows() throws Exception {
        start("");
        click(root, "Administrateur");
        // The keypad builds "12.5", Effacer drops the last character to leave "12.", and "0" gives
        // "12.0", so the float is 12.
        click(waitFor(StartPOSTest::openingDialog), "1", "2", ".", "5", "Effacer", "0", "Valider");
        CaisseInfo caisse = dlSales.getCaisse(AppLocal.token);
        assertEquals(12.0, caisse.getFond_caisse());
        assertEquals("Administrateur", caisse.getUser_open().getName());
        assertNotNull(waitFor(() -> button(root, "Fermeture de la caisse")));
        assertNotNull(button(root, "Impressions en échec"));

        // After closing and logging in again, Valider on an empty keypad opens the till with a
        // float of 0.
        dlSales.closeCaisseWithoutCloture(caisse, null, "j", null, "0");
        SwingUtilities.invokeAndWait(root::closeAppView);
        click(root, "Administrateur");
        click(waitFor(StartPOSTest::openingDialog), "Valider");
        assertEquals(0.0, dlSales.getCaisse(AppLocal.token).getFond_caisse());
    }

    @Test
    void keypadKeepsTheDialogWhenTheCaisseCannotBeOpened() throws Exception {
        start("");
        // Any float of 0 or more now breaks the check, so opening with 15 fails.
        root.getSession().update("ALTER TABLE caisse ADD CHECK (fond_caisse < 0)");
        click(root, "Administrateur");
        JDialog dialog = waitFor(StartPOSTest::openingDialog);
        click(dialog, "1", "5", "Valider");
        waitFor(() -> notified("Ouverture de la caisse impossible"));
        assertTrue(dialog.isShowing());
        assertNull(button(root, "Fermeture de la caisse"));
    }

    @Test
    void closingShowsTheRecapThenPrintsAndClosesTheCaisse() throws Exception {
        start("");
        openCaisse();
        Session s = root.getSession();
        Date now = new Date();
        // A has a Burger at 11 at 10% paid in cash, and B has Divers 2 × 6 = 12 at 20% paid by
        // card; the total is 23. Tax is 11 − 11/1.1 = 1 plus 12 − 12/1.2 = 2, so 3.
        s.update("INSERT INTO tickets (id, numero_order, type, date_order, status, user_id, date_paid) VALUES"
                + " ('A', 1, 'Sur Place', ?, 'paid', '0', ?), ('B', 2, 'A Emporter', ?, 'paid', '0', ?)", now, now, now, now);
        s.update("INSERT INTO ticket_lines (ticket_id, product_id, name, price, multiply, units_paid, tax) VALUES"
                + " ('A', 1, 'Burger', 11, 1, 1, 10), ('B', NULL, 'Divers', 6, 2, 2, 20)");
        s.update("INSERT INTO payments (ticket_id, name, total, paid, date_payment) VALUES"
                + " ('A', 'Espece', 11, 11, ?), ('B', 'CB', 12, 12, ?)", now, now);
        AppLocal.printerTicket = new PrinterInfo(1, "Caisse", "caisse", "127.0.0.1", 42, 1, "reseau");

        click(root, "Administrateur", "Fermeture de la caisse");
        // All shown label texts, joined with "|" for the checks and the failure messages.
        String shown = String.join("|", all(root, JLabel.class, new ArrayList<>()).stream().map(JLabel::getText).toList());
        assertTrue(shown.contains("Ouverture par Administrateur"), shown);
        assertTrue(shown.contains(Formats.CURRENCY.formatValue(23.0)), shown);
        assertTrue(shown.contains("TVA 10.0%:") && shown.contains(Formats.CURRENCY.formatValue(1.0)), shown);
        assertTrue(shown.contains("TVA 20.0%:") && shown.contains(Formats.CURRENCY.formatValue(2.0)), shown);
        assertTrue(shown.contains(Formats.CURRENCY.formatValue(3.0)), shown);
        assertTrue(shown.contains("Espece:") && shown.contains("CB:") && shown.contains("Administrateur:"), shown);

        File journal = new File(AppLocal.JOURNAL_FILE);
        // Journal lines starting with "170," are counted before closing; closing must add exactly
        // one.
        long before = journal.exists() ? Files.readAllLines(journal.toPath()).stream().filter(l -> l.startsWith("170,")).count() : 0;
        AtomicReference<String> printed = new AtomicReference<>("");
        try (ServerSocket printer = new ServerSocket(9100, 5, InetAddress.getByName("127.0.0.1"))) {
            Thread listener = new Thread(() -> {
                try {
                    while (true) {
                        try (Socket socket = printer.accept()) {
                            printed.accumulateAndGet(new String(socket.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1), String::concat);
                        }
                    }
                } catch (Exception closed) {
                    // fin du test
                }
            });
            listener.start();
            click(root, "Valider Fermeture");
            waitFor(() -> printed.get().contains("RAPPORT DE FERMETURE") && printed.get().contains("TVA 10.0%")
                    && printed.get().contains("TVA 20.0%"));
        }
        assertEquals(before + 1, Files.readAllLines(journal.toPath()).stream().filter(l -> l.startsWith("170,")).count());
        // After closing, no till is open for this machine, the user is logged out and the login
        // button is back.
        assertNull(dlSales.getCaisse(AppLocal.token));
        assertNull(root.getAppUserView());
        assertNotNull(button(root, "Administrateur"));
    }

    @Test
    void noInputLogsTheUserOut() throws Exception {
        // Turns on auto logoff with a timer setting of 1, over an already open till.
        start("till.autoLogoff=true\ntill.autotimer=1\n");
        openCaisse();
        click(root, "Administrateur", "Fermeture de la caisse");
        assertNotNull(root.getAppUserView());
        waitFor(() -> root.getAppUserView() == null);
        assertNotNull(waitFor(() -> button(root, "Administrateur")));
    }
}
