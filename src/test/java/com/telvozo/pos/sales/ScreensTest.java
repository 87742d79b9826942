/*
 * Starts the whole Swing application on a fresh in-memory H2 database per test, seeds tables,
 * products and two pending orders, and drives screens through their Swing buttons and embedded
 * JavaFX scenes. Swing work runs through onSwing on the event thread and JavaFX work through onFx
 * on the JavaFX thread; both wait for the result. open follows the menu's order: getBean, then
 * activate, then a wait on the JavaFX queue. start, onSwing, waitFor and notified are public
 * static so other tests can reuse them, as TpeTest does with notified.
 */
package com.telvozo.pos.sales;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.dao.DataLogicSales;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppUser;
import com.telvozo.pos.forms.JPanelView;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.statistic.JPanelStats;
import com.telvozo.pos.ticket.CaisseInfo;
import com.telvozo.pos.ticket.StockRapportView;
import com.telvozo.pos.util.FilerUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class ScreensTest {

    private static int db;
    private JRootApp root;
    private Session s;

    /** Le programme tel que StartPOS le monte, sur une base neuve et avec ces réglages en plus. */
    public static JRootApp start(String settings) throws Exception {
        // Each call writes a new properties file whose database name ends in an incremented
        // counter (screens1, screens2…), so every test gets an empty database. settings are
        // appended after that line.
        Files.writeString(FilerUtils.getInstance().getFileProperties().toPath(), "db.url=jdbc:h2:mem:screens" + (++db) + "\n" + settings);
        return onSwing(JRootApp::new);
    }

    @BeforeAll
    static void startFx() {
        try {
            // startup throws IllegalStateException when JavaFX is already running, and that
            // exception is ignored.
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // déjà lancé par un autre test
        }
        // Keeps JavaFX running after its last window closes, since tearDown disposes every window
        // between tests.
        Platform.setImplicitExit(false);
    }

    @BeforeEach
    void data() throws Exception {
        root = start("");
        s = root.getSession();
        // Table ids 1, 2 and 3 carry numbers 4, 5 and 6. T1 sits at table 1 and T2 at table 2,
        // leaving table 3 free.
        s.update("INSERT INTO tables_salle (id, number, number_person) VALUES (1, 4, 2), (2, 5, 4), (3, 6, 2)");
        s.update("INSERT INTO categories (id, name) VALUES (1, 'Plats'), (2, 'Boissons')");
        s.update("INSERT INTO products (id, name, price, category_id, tax) VALUES (1, 'Burger', 8, 1, 10), (2, 'Soda', 2.5, 2, 5.5)");
        s.update("INSERT INTO tickets (id, numero_order, type, table_id, date_order) VALUES ('T1', 7, 'Sur Place', 1, ?), ('T2', 8, 'Sur Place', 2, ?)",
                new Date(System.currentTimeMillis() - 60000), new Date());
        // T1 totals 8 × 2 + 2.5 × 1 = 18.50, the amount that the order list and the table plan
        // show.
        s.update("INSERT INTO ticket_lines (ticket_id, product_id, name, price, multiply, tax) VALUES"
                + " ('T1', 1, 'Burger', 8, 2, 10), ('T1', 2, 'Soda', 2.5, 1, 5.5), ('T2', 2, 'Soda', 2.5, 2, 5.5)");
    }

    @AfterEach
    void tearDown() throws Exception {
        // Disposing on the event thread removes dialogs and notifications, so the next test's
        // window searches see only its own windows.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
        s.close();
    }

    /** Comme le menu : l'écran vient de getBean (init une fois), puis activate ; attend ensuite le fil JavaFX. */
    @SuppressWarnings("unchecked")
    private <T extends JPanelView> T open(String className) throws Exception {
        T panel = onSwing(() -> {
            T view = (T) root.getBean(className);
            view.activate();
            return view;
        });
        // runLater runs tasks in queue order, so once this empty task completes, any JavaFX work
        // queued before it has run.
        onFx(() -> null);
        return panel;
    }

    public static <T> T onSwing(Callable<T> task) throws Exception {
        // FutureTask keeps the result or the exception, and get rethrows an exception wrapped in
        // an ExecutionException.
        FutureTask<T> f = new FutureTask<>(task);
        SwingUtilities.invokeAndWait(f);
        return f.get();
    }

    private static <T> T onFx(Callable<T> task) throws Exception {
        FutureTask<T> f = new FutureTask<>(task);
        Platform.runLater(f);
        // Waits at most 10 s, then throws TimeoutException.
        return f.get(10, TimeUnit.SECONDS);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Node> T node(JPanelView panel, String id) {
        // Each screen's component holds a JFXPanel as its first child; nodes are found by CSS id
        // in that panel's scene.
        Scene scene = ((JFXPanel) ((Container) panel.getComponent()).getComponent(0)).getScene();
        return (T) scene.lookup("#" + id);
    }

    private static List<String> texts(Pane pane) {
        List<String> texts = new ArrayList<>();
        pane.lookupAll(".label").forEach(n -> texts.add(((Label) n).getText()));
        return texts;
    }

    @Test
    void pendingOrdersAndTheLinesOfTheChosenOne() throws Exception {
        JPanelOrderSuivi panel = open("com.telvozo.pos.sales.JPanelOrderSuivi");
        ListView<?> orders = node(panel, "list_orders");
        ListView<?> lines = node(panel, "list_lines");
        // Two pending orders, T1 and T2, are expected.
        assertEquals(2, onFx(() -> orders.getItems().size()));
        assertTrue(onFx(() -> texts((Pane) orders.getItems().get(0))).contains("Table 4 - N° 7"));
        onFx(() -> {
            orders.getSelectionModel().select(0);
            return null;
        });
        // T1 has two lines, Burger and Soda.
        assertEquals(2, onFx(() -> lines.getItems().size()));
        assertEquals("Total : 18,50 €", onFx(() -> ((Label) node(panel, "label_total")).getText()));
    }

    @Test
    void planMarksTheTablesWithAPendingOrder() throws Exception {
        JPanelPlanTable panel = open("com.telvozo.pos.sales.JPanelPlanTable");
        List<Node> tiles = onFx(() -> new ArrayList<>(((Pane) node(panel, "pane_tables")).getChildren()));
        assertEquals(3, tiles.size());
        Label busy = (Label) tiles.get(0);
        Label free = (Label) tiles.get(2);
        // A tile shows the table number and the persons, and for a busy table also the order
        // total.
        assertEquals("Table 4\n2 P\n18,50 €", busy.getText());
        assertTrue(busy.getStyleClass().contains("bg-f5a623"));
        assertEquals("Table 6\n2 P", free.getText());
        assertFalse(free.getStyleClass().contains("bg-f5a623"));
    }

    private static <T extends Component> List<T> all(Component c, Class<T> type, List<T> found) {
        // Depth-first walk in which a container is added before its children.
        if (type.isInstance(c)) {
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
        // findFirst().get() throws NoSuchElementException when no button has exactly this text.
        return all(c, AbstractButton.class, new ArrayList<>()).stream().filter(b -> text.equals(b.getText())).findFirst().get();
    }

    /** Attend jusqu'à 10 s une valeur ni nulle ni false. */
    public static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        // 100 tries 100 ms apart, about 10 s; null and Boolean.FALSE both count as not ready.
        for (int i = 0; i < 100; i++) {
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("attente trop longue");
    }

    /** Une notification affichée dont le texte contient ce mot. */
    public static boolean notified(String text) {
        // Reads the JTextArea that is the first content component of each showing NotifyWindow.
        return List.of(Window.getWindows()).stream().anyMatch(w -> w instanceof NotifyWindow && w.isShowing()
                && ((JTextArea) ((NotifyWindow) w).getContentPane().getComponent(0)).getText().contains(text));
    }

    private static JDialog dialog() throws InterruptedException {
        // Polls 100 times 50 ms apart, about 5 s, and returns the first showing JDialog it finds.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    return (JDialog) w;
                }
            }
        }
        throw new AssertionError("pas de dialogue");
    }

    /** Clique la tuile, remplit le dialogue qui s'ouvre et clique l'un de ses boutons. */
    private static void tileDialog(Component tile, String number, String persons, String action) throws Exception {
        // invokeLater lets the click run without the test thread waiting on it, so the test thread
        // can then find the dialog that opens.
        SwingUtilities.invokeLater(((AbstractButton) tile)::doClick);
        JDialog shown = dialog();
        onSwing(() -> {
            // With a null number the fields are left as they are, as for a deletion.
            if (number != null) {
                List<JTextField> fields = all(shown, JTextField.class, new ArrayList<>());
                fields.get(0).setText(number);
                fields.get(1).setText(persons);
            }
            button(shown, action).doClick();
            return null;
        });
    }

    private int count(String sql) throws Exception {
        return s.<Integer>find(sql, dr -> dr.getInt(1));
    }

    @Test
    void tablesAreChangedStoredAndDeleted() throws Exception {
        JPanelTable panel = open("com.telvozo.pos.sales.JPanelTable");
        List<AbstractButton> tiles = onSwing(() -> all(panel, AbstractButton.class, new ArrayList<>()));
        // Tile 0 is table id 1; its dialog changes number 4 to 9 and persons 2 to 6.
        tileDialog(tiles.get(0), "9", "6", "Valider");
        List<String> labels = onSwing(() -> all(tiles.get(0), JLabel.class, new ArrayList<>()).stream().map(JLabel::getText).toList());
        assertEquals(List.of("9", "6 P"), labels);
        onSwing(() -> {
            // The change reaches the database only after Enregistrer is clicked.
            button(panel, "Enregistrer").doClick();
            return null;
        });
        assertEquals(9, count("SELECT number FROM tables_salle WHERE id = 1"));
        assertEquals(6, count("SELECT number_person FROM tables_salle WHERE id = 1"));

        // Deleting table id 2 removes its row without a separate save.
        tileDialog(tiles.get(1), null, null, "Supprimer");
        assertEquals(0, count("SELECT COUNT(*) FROM tables_salle WHERE id = 2"));

        onSwing(() -> {
            button(panel, "Ajouter").doClick();
            return null;
        });
        // An added table has id -1 until it is saved.
        assertEquals(-1, panel.tables.get(2).getId());
        // The buttons are read again because the tiles changed after the deletion and the
        // addition.
        List<AbstractButton> now = onSwing(() -> all(panel, AbstractButton.class, new ArrayList<>()));
        tileDialog(now.get(2), null, null, "Supprimer");
        // Deleting the unsaved table leaves ids 1 and 3 in both the panel and the database.
        assertEquals(2, panel.tables.size());
        assertEquals(2, count("SELECT COUNT(*) FROM tables_salle"));
    }

    @Test
    void aStockMovementShowsInStockAndHistory() throws Exception {
        s.update("INSERT INTO stock (product_id, location, units) VALUES (1, '0', 10)");
        panelStock stock = open("com.telvozo.pos.sales.panelStock");
        TableView<StockRapportView> table = node(stock, "table_stock");
        onFx(() -> {
            table.getSelectionModel().select(0);
            ((TextField) node(stock, "text_quantity")).setText("-3");
            ((TextField) node(stock, "text_reason")).setText("Casse");
            ((Button) node(stock, "btn_valider")).fire();
            return null;
        });
        // 10 units minus 3 leaves 7, in the table and in the stock row alike.
        assertEquals("7", onFx(() -> table.getItems().get(0).getQuantity()));
        assertEquals(7, count("SELECT units FROM stock WHERE product_id = 1 AND location = '0'"));

        JPanelStockHistory history = open("com.telvozo.pos.sales.JPanelStockHistory");
        List<StockRapportView> rows = onFx(() -> ((TableView<StockRapportView>) node(history, "table_history")).getItems());
        assertEquals(1, rows.size());
        assertEquals("Burger", rows.get(0).getProduct());
        assertEquals("-3", rows.get(0).getQuantity());
    }

    private Date today(int hour, int minute) {
        // Only the hour and minute are set; the date, seconds and milliseconds come from the
        // current time.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTime();
    }

    @Test
    void statsByHourAndCategoryRanking() throws Exception {
        // T1 and T2 have no paid status or payment date, so the expected hours and totals come
        // only from P1 at 11:30 and P2 at 12:15.
        s.update("INSERT INTO tickets (id, numero_order, status, date_paid) VALUES ('P1', 1, 'paid', ?), ('P2', 2, 'paid', ?)",
                today(11, 30), today(12, 15));
        s.update("INSERT INTO ticket_lines (ticket_id, product_id, name, price, multiply, units_paid, tax) VALUES"
                + " ('P1', 1, 'Burger', 8, 2, 2, 10), ('P2', 2, 'Soda', 2.5, 1, 1, 5.5)");
        JPanelStats stats = open("com.telvozo.pos.statistic.JPanelStats");
        LineChart<String, Number> chart = node(stats, "chart_hours");
        List<String> hours = onFx(() -> chart.getData().get(0).getData().stream().map(XYChart.Data::getXValue).toList());
        assertEquals(List.of("11h", "12h"), hours);
        List<?> ranking = onFx(() -> ((ListView<?>) node(stats, "list_categories")).getItems());
        // Plats 8 × 2 = 16,00 € and Boissons 2.5 × 1 = 2,50 €, ranked highest first.
        assertEquals(List.of("1. Plats : 16,00 €", "2. Boissons : 2,50 €"), ranking);
        assertEquals("Statistiques", onFx(() -> ((Label) node(stats, "label_title")).getText()));

        // licence is static and is reset in finally so that later tests see the default title.
        AppLocal.licence = "venteDetail";
        try {
            JPanelStats retail = onSwing(() -> {
                // The view is built and initialised here because getBean initialises its view
                // once, and that happened before the licence was set.
                JPanelStats view = new JPanelStats();
                view.init(root);
                view.activate();
                return view;
            });
            assertEquals("Ventes au détail", onFx(() -> ((Label) node(retail, "label_title")).getText()));
        } finally {
            AppLocal.licence = null;
        }
    }

    @Test
    void eachScreenOpensFromTheMenu() throws Exception {
        // Opens a till for the user Administrateur before that user's button is clicked.
        CaisseInfo caisse = new CaisseInfo(0, 50.0, true, new Date(), AppLocal.token, null, null, null, 0);
        caisse.setUser_open(new AppUser("0", "Administrateur").getUserInfo());
        ((DataLogicSales) root.getBean("com.telvozo.dao.DataLogicSales")).openCaisse(caisse);
        onSwing(() -> {
            button(root, "Administrateur").doClick();
            return null;
        });
        for (String title : List.of("Commandes en attente", "Plan de table", "Tables", "Stock", "Historique du stock", "Statistiques")) {
            List<String> labels = onSwing(() -> {
                button(root, title).doClick();
                return all(root, JLabel.class, new ArrayList<>()).stream().map(JLabel::getText).toList();
            });
            // Each title must appear among the labels once its menu button has been clicked.
            assertTrue(labels.contains(title), title);
        }
        // invokeLater, because the backup dialog is awaited on the test thread through dialog().
        SwingUtilities.invokeLater(button(root, "Sauvegarde")::doClick);
        assertEquals("Paramètres de Backup automatique", dialog().getTitle());
    }
}
