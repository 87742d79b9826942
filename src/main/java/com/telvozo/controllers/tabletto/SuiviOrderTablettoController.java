/*
 * Lists the pending table orders as a paged grid of buttons and runs follow-up actions on the one
 * the user selects: edit, reprint, resend to kitchen printers, cancel and cash in. init reads the
 * payment.separe option and the data beans, then loadTable fills the grid. A click on a table
 * button sets currentOrder, which the actions read. Payment, split choice and cancel open further
 * views through the parent pane, and the loadAfter methods are the entry points for their results.
 * A completed payment or cancel reloads the list, which clears the selection.
 */
package com.telvozo.controllers.tabletto;

import com.telvozo.basic.BasicException;
import com.telvozo.beans.TicketAvoir;
import com.telvozo.controllers.SuiviController;
import com.telvozo.dao.DataLogicOrder;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.ticket.EnteteInfo;
import com.telvozo.pos.ticket.MarqueNFC;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.PaymentUtils;
import com.telvozo.service.AvoirService;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

import javax.swing.JFrame;

public class SuiviOrderTablettoController {

    @FXML
    GridPane pane_table;
    @FXML
    Button next_btn;
    @FXML
    Button previous_btn;
    @FXML
    Button btn_reclame;
    @FXML
    Button btn_cancel;
    @FXML
    Button btn_maj;
    @FXML
    Button btn_print;
    @FXML
    Button btn_encaisser;

    private AppView m_App;
    private DataLogicSales dlSales;
    private List<TicketInfo> orders;
    private TablettoController parentPane;
    private int widthTable;
    private int heightTable;
    private int supportTable;
    private GridPane[] panesTable;
    private int pageTable;
    private int indexTable;
    private int columnTable;
    private int rowTable;
    /**
     * Each page is 3 columns by 4 rows, so supportTable comes to 12 orders per page.
     */
    private static int numberColumnTable = 3;
    private static int numberRowTable = 4;
    private int numberPageTable;
    private TicketInfo currentOrder;
    private List<PrinterInfo> printers;
    private DataLogicOrder dlOrders;
    /**
     * Maps each order id to its table button so that chooseTable can reset the highlight on all of
     * them.
     */
    private HashMap<String, Button> btnTables;
    /**
     * True only when the property payment.separe is exactly "yes"; encaisser then may offer a
     * split payment.
     */
    private boolean paymentSepare;

    public SuiviOrderTablettoController() {
    }

    public void init(TablettoController parentPane, AppView m_App) throws BasicException {
        this.m_App = m_App;
        supportTable = numberColumnTable * numberRowTable;
        printers = new ArrayList<>();

        if (m_App.getProperties().getProperty("payment.separe") != null
                && "yes".equals(m_App.getProperties().getProperty("payment.separe"))) {
            paymentSepare = true;
        } else {
            paymentSepare = false;
        }

        this.parentPane = parentPane;

        btnTables = new HashMap<>();

        dlSales = (DataLogicSales) m_App.getBean("com.telvozo.dao.DataLogicSales");
        dlOrders = (DataLogicOrder) m_App.getBean("com.telvozo.dao.DataLogicOrder");
        btn_reclame.setAlignment(Pos.CENTER);
        // The newlines stack the label one letter per line on the tall button.
        btn_reclame.setText("R\nE\nC\nL\nA\nM\nE\nR");
        next_btn.setText(">>");
        previous_btn.setText("<<");
        loadTable();
    }

    public void loadTable() throws BasicException {
        // Clearing the selection means the action methods that check currentOrder do nothing until
        // a table is chosen again.
        currentOrder = null;
        pane_table.getChildren().clear();
        orders = dlSales.loadTicketAttenteTable();
        btnTables.clear();
        int sizeTables = orders.size();
        if (sizeTables > 0) {
            // Each button gets a third of the screen width and a quarter of 60% of the screen
            // height.
            widthTable = (int) AppVarUtils.getScreenDimension().getWidth() / numberColumnTable;
            heightTable = (int) (AppVarUtils.getScreenDimension().getHeight() * 0.6) / numberRowTable;

            // The page count rounds up: 13 orders at 12 per page give ceil(13/12) = 2 pages.
            numberPageTable = (int) Math.ceil((double) sizeTables / supportTable);
            panesTable = new GridPane[numberPageTable];
            indexTable = 0;
            rowTable = 0;
            columnTable = 0;

            for (int i = 0; i < numberPageTable; i++) {
                panesTable[i] = new GridPane();
                panesTable[i].setHgap(2);
                panesTable[i].setVgap(2);
            }
            for (TicketInfo order : orders) {
                Button btnTable = new Button("Table " + order.getTable().getNumber() + "\n" + order.printTotalOrder());
                btnTable.setPrefWidth(widthTable);
                btnTable.setPrefHeight(heightTable);
                btnTable.setWrapText(true);
                btnTable.getStyleClass().add("bg-4a90e2");
                btnTable.getStyleClass().add("text-size");
                btnTables.put(order.getId(), btnTable);
                btnTable.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        try {
                            chooseTable(btnTable, order);
                        } catch (BasicException ex) {
                            Logger.getLogger(SuiviOrderTablettoController.class.getName()).log(Level.SEVERE, null, ex);
                        }

                    }
                });
                // Places the button at the current cursor (indexTable, columnTable, rowTable),
                // then nextStep_Table advances that shared cursor.
                panesTable[indexTable].add(btnTable, columnTable, rowTable);
                nextStep_Table();
            }

            // Pads the last page with empty bordered cells up to the full 3x4 grid. With 5 orders
            // the cursor stops at column 2, row 1, so 7 blanks fill the rest. When the orders
            // exactly fill their pages, for example 12, nextStep_Table has already moved
            // indexTable to numberPageTable, and this guard keeps panesTable from being indexed
            // past its end.
            if (indexTable < numberPageTable) {
                while (rowTable < numberRowTable && columnTable < numberColumnTable) {
                    Button btnEmpty = new Button();
                    btnEmpty.setPrefWidth(widthTable);
                    btnEmpty.setPrefHeight(heightTable);
                    btnEmpty.getStyleClass().add("border_4a90e2");
                    panesTable[indexTable].add(btnEmpty, columnTable, rowTable);
                    if (columnTable < (numberColumnTable - 1)) {
                        columnTable++;
                    } else {
                        rowTable++;
                        columnTable = 0;
                    }
                }
            }
            // After each reload the view opens on the first page.
            pageTable = 0;
            pane_table.add(panesTable[pageTable], 0, 0);
            btn_reclame.setDisable(false);
            btn_cancel.setDisable(false);
            btn_maj.setDisable(false);
            btn_print.setDisable(false);
            btn_encaisser.setDisable(false);
        } else {
            // With no pending orders, a message replaces the grid and the five order action
            // buttons are disabled.
            Label messageTable = new Label("Aucune commande en attente");
            messageTable.setAlignment(Pos.CENTER);
            messageTable.getStyleClass().add("text-white");
            messageTable.getStyleClass().add("text-size-20");
            pane_table.add(messageTable, 0, 0);
            btn_reclame.setDisable(true);
            btn_cancel.setDisable(true);
            btn_maj.setDisable(true);
            btn_print.setDisable(true);
            btn_encaisser.setDisable(true);
        }

        // The paging arrows appear only when the orders do not fit on one page, which means more
        // than 12.
        if (supportTable < sizeTables) {
            previous_btn.setVisible(true);
            next_btn.setVisible(true);
        } else {
            previous_btn.setVisible(false);
            next_btn.setVisible(false);
        }
    }

    /**
     * Moves the cursor left to right, then down. After the last cell (column 2, row 3), it starts
     * the next page at (0,0).
     */
    private void nextStep_Table() {
        if (columnTable == (numberColumnTable - 1) && rowTable == (numberRowTable - 1)) {
            indexTable++;
            rowTable = 0;
            columnTable = 0;
        } else {
            if (columnTable < (numberColumnTable - 1)) {
                columnTable++;
            } else {
                rowTable++;
                columnTable = 0;
            }
        }
    }

    public void nextTable() {
        // Stays on the last page with no wrap-around; previousTable likewise stops at page 0.
        if (pageTable < (numberPageTable - 1)) {
            pageTable++;
            pane_table.getChildren().clear();
            pane_table.add(panesTable[pageTable], 0, 0);
        }
    }

    public void previousTable() {
        if (pageTable > 0) {
            pageTable--;
            pane_table.getChildren().clear();
            pane_table.add(panesTable[pageTable], 0, 0);
        }
    }

    /**
     * Loads the order's own lines plus its external lines into the order before it becomes the
     * selection, so later actions see the full line list.
     */
    private void chooseTable(Button btnTable, TicketInfo order) throws BasicException {
        currentOrder = order;
        List<TicketLineInfo> lines = dlSales.loadLines(currentOrder.getId());
        List<TicketLineInfo> linesExterne = dlSales.getTicketLineExterne(currentOrder.getId());
        lines.addAll(linesExterne);
        currentOrder.setLines(lines);
        // Only one button shows the selected style: every button is reset to the default blue
        // class, then the chosen one is switched to the other class.
        for (Button btn : btnTables.values()) {
            if (btn.getStyleClass().contains("bg-f5a623")) {
                btn.getStyleClass().remove("bg-f5a623");
            }
            if (!btn.getStyleClass().contains("bg-4a90e2")) {
                btn.getStyleClass().add("bg-4a90e2");
            }
        }
        if (btnTable.getStyleClass().contains("bg-4a90e2")) {
            btnTable.getStyleClass().remove("bg-4a90e2");
        }
        if (!btnTable.getStyleClass().contains("bg-f5a623")) {
            btnTable.getStyleClass().add("bg-f5a623");
        }
    }

    public void updateOrder() {
        if (currentOrder != null) {
            // Hands the selected order to the main controller for editing, then shows the main
            // root view.
            parentPane.getMainController().loadMAJOrder(currentOrder);
            parentPane.loadView(parentPane.getRootMain(), true);
        }
    }

    /**
     * Opens the payment view for the selected order with its full total, passing separe through
     * from the caller; currentOrder must be set.
     */
    private void showViewPayment(boolean separe) {
        try {
            // Load root layout from fxml file.
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fx/templates/tabletto/view_payment.fxml"));

            Parent rootNode = loader.load();

            PaymentTablettoController controller = loader.getController();

            Scene scenePop = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth(), AppVarUtils.getScreenDimension().getHeight() - 100);
            scenePop.getStylesheets().add("/styles/styles.css");

            // init runs after load, so the FXML fields of the payment controller are already
            // injected.
            controller.init(m_App, parentPane, separe, currentOrder.getTotal(), currentOrder, false, false);

            parentPane.loadView(rootNode, true);
        } catch (IOException ex) {
            Logger.getLogger(SuiviOrderTablettoController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * This is the entry point for the split choice view. A false valid leaves the screen
     * unchanged.
     */
    public void loadAfterSeparement(boolean separe, boolean valid) throws IOException {
        if (valid) {
            showViewPayment(separe);
        }
    }

    public void encaisser() {
        // Nothing happens unless a selected order has at least one line.
        if (currentOrder != null && currentOrder.getLinesCount() > 0) {
            // A positive total with unpaid lines goes through a payment view. Otherwise the else
            // branch closes the order directly.
            if (currentOrder.getTotal() > 0 && currentOrder.getLinesNoPaidCount() > 0) {
                //si option payment.separe existe et no total commande paye
                if (paymentSepare && currentOrder.getLinesNoPaidCount() > 1) {
                    try {
                        // Load root layout from fxml file.
                        FXMLLoader loader = new FXMLLoader(getClass().getResource("/fx/templates/tabletto/view_paymentSepare.fxml"));

                        Parent rootNode = loader.load();

                        SepareTeblettoController controller = loader.getController();

                        Scene scenePop = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth(), AppVarUtils.getScreenDimension().getHeight() - 100);
                        scenePop.getStylesheets().add("/styles/styles.css");

                        // The split view is initialised with is_main false, so its choice is sent
                        // to the parent's suivi controller rather than the main one.
                        controller.init(parentPane, false);

                        parentPane.loadView(rootNode, true);
                    } catch (IOException ex) {
                        Logger.getLogger(SuiviOrderTablettoController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } //si pas option payment.separe ou option payment.separe et total commande payer
                else {
                    showViewPayment(false);
                }
            } else {
                // Reached when the total is zero or less, or when no line is left unpaid. The
                // lines are marked paid and the order is closed with an empty payment list.
                encaisserOrder(currentOrder.getLines(), null, null);
            }
        }
    }

    /**
     * Records a payment in a fixed order: the lines are marked paid, the payments are stored on
     * the ticket, then the pending ticket is closed against the inventory location. With null
     * payments, nothing is converted and ticketAvoirs is not read.
     */
    public void encaisserOrder(List<TicketLineInfo> lines, List<PaymentInfo> payments, Map<Integer, TicketAvoir> ticketAvoirs) {
        try {
            List<PaymentInfo> paymentsTosave;
            if (payments != null) {
                // The raw payments are converted through PaymentUtils together with the credit
                // notes and the order data layer.
                paymentsTosave = PaymentUtils.getPaymentToSave(payments, ticketAvoirs, dlOrders);
            } else {
                paymentsTosave = new ArrayList<>();
            }
            dlSales.paidLines(lines);
            dlSales.addPaymentTicket(currentOrder, paymentsTosave);
            dlSales.paidTicketAttente(currentOrder, m_App.getInventoryLocation());

            // Credit notes print when print.avoir is unset or exactly "yes"; any other value turns
            // this printing off.
            if (m_App.getProperties().getProperty("print.avoir") == null
                    || "yes".equals(m_App.getProperties().getProperty("print.avoir"))) {
                for (PaymentInfo paymentInfo : paymentsTosave) {
                    // Only negative "Avoir" payments lead to a credit note. A total of -12.5
                    // prints a note for 12.5, while the negative value itself is passed to
                    // addTicketAvoir.
                    if (paymentInfo.getName().equals("Avoir") && paymentInfo.getTotal() < 0) {
                        PrinterHelper printer = new PrinterHelper();
                        MarqueNFC marqueNF = dlSales.getMarqueNF();
                        EnteteInfo entetTicket = new EnteteInfo("",
                                "0",
                                "4.1.18",
                                0,
                                marqueNF.getCompany(),
                                marqueNF.getAdresse1(),
                                marqueNF.getZipCode(),
                                marqueNF.getCity(),
                                marqueNF.getCountry(),
                                marqueNF.getSiret(),
                                marqueNF.getCodeNAF(),
                                marqueNF.getIntraTVA(),
                                currentOrder.getDate(),
                                "Commande",
                                currentOrder.getLinesCount(),
                                currentOrder.getId(),
                                AppLocal.header,
                                AppLocal.footer,
                                "pending",
                                ""
                        );

                        AvoirService avoirService = new AvoirService(dlOrders, m_App);

                        // The expiry date is one month from now, computed with Calendar month
                        // arithmetic.
                        Date experationDate = new Date();
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(experationDate);
                        cal.add(Calendar.MONTH, +1);
                        printer.printAvoir(paymentInfo.getTotal() * -1.0, entetTicket, avoirService.addTicketAvoir(paymentInfo.getTotal(), cal.getTime()));
                    }
                }
            }
            // The reload refreshes the list from the database and clears the selection.
            loadTable();
        } catch (BasicException e) {
            Logger.getLogger(SuiviOrderTablettoController.class.getName()).log(Level.SEVERE, null, e);
            // On failure, the user is told the payment was not saved and the list is still
            // reloaded, so the screen shows what is stored.
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Paiement non enregistr\u00e9.", 1500, NPosition.BOTTOM_RIGHT);
            try {
                loadTable();
            } catch (BasicException ex) {
                Logger.getLogger(SuiviOrderTablettoController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Reads slot 1 as the success flag, slot 0 as the payments, slot 3 as the lines to mark paid
     * and slot 5 as the credit notes by key; other slots are ignored.
     */
    public void loadAfterPayment(Object[] result) {
        if ((Boolean) result[1]) {
            List<PaymentInfo> m_aPaymentInfo = (List<PaymentInfo>) result[0];
            List<TicketLineInfo> lines = (List<TicketLineInfo>) result[3];
            Map<Integer, TicketAvoir> ticketsAvoirs = (Map<Integer, TicketAvoir>) result[5];
            encaisserOrder(lines, m_aPaymentInfo, ticketsAvoirs);
        }
    }

    public void loadAfterClosePayment(Object[] result) {
        // A false flag in slot 1 leads to the selected order's lines being reread from the
        // database.
        boolean close = !(Boolean) result[1];

        if (close) {
            try {
                reloadTicket();
            } catch (BasicException ex) {
                Logger.getLogger(SuiviController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Needs a selected order. It rebuilds the order's lines from the stored and external lines, as
     * chooseTable does.
     */
    public void reloadTicket() throws BasicException {
        List<TicketLineInfo> lines = dlSales.loadLines(currentOrder.getId());
        List<TicketLineInfo> linesExterne = dlSales.getTicketLineExterne(currentOrder.getId());
        lines.addAll(linesExterne);
        currentOrder.setLines(lines);
    }

    /**
     * Builds the list of distinct printers that the order is sent to, skipping lines for which
     * isNext is true. A printer ID of -1 means the product has no printer. Printers are compared
     * by id, so several lines on the same printer add it only once.
     */
    public void prepareReclame() {
        printers.clear();
        for (TicketLineInfo line : currentOrder.getLines()) {
            if (!line.isNext()) {
                // Menu lines collect the printer of each component product and also that of the
                // menu product itself, whose printer id is stored on the line.
                if (line.isMenu()) {
                    try {
                        for (ProductTicket product : line.getListProducts()) {
                            ProductInfoExt pro = dlSales.getProductInfoById(product.getIdProduct());
                            if (pro.getPrinterID() != -1) {
                                PrinterInfo printerTmp = dlSales.getPrinterByID(pro.getPrinterID());
                                int found = -1;
                                for (PrinterInfo printer : printers) {
                                    if (printer.getId() == printerTmp.getId()) {
                                        found = 1;
                                    }
                                }
                                if (found == -1) {
                                    printers.add(printerTmp);
                                }
                            }
                        }
                        ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                        if (productTmp.getPrinterID() != -1) {
                            line.setPrinterID(productTmp.getPrinterID());
                            PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterID());
                            int found = -1;
                            for (PrinterInfo printer : printers) {
                                if (printer.getId() == printerTmp.getId()) {
                                    found = 1;
                                }
                            }
                            if (found == -1) {
                                printers.add(printerTmp);
                            }
                        }
                    } catch (BasicException ex) {
                        // An error on one line is logged, and the remaining lines are still
                        // processed.
                        Logger.getLogger(SuiviOrderTablettoController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    try {
                        ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                        if (productTmp.getPrinterID() != -1) {
                            PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterID());
                            int found = -1;
                            for (PrinterInfo printer : printers) {
                                if (printer.getId() == printerTmp.getId()) {
                                    found = 1;
                                }
                            }
                            if (found == -1) {
                                printers.add(printerTmp);
                            }
                        }
                    } catch (BasicException ex) {
                        Logger.getLogger(SuiviOrderTablettoController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        }
    }

    public void reclameOrder() {
        if (currentOrder != null) {
            // The printer list is rebuilt first, because it still holds the result of the previous
            // call.
            prepareReclame();
            PrinterHelper printer = new PrinterHelper();
            printer.printOrder(currentOrder, printers);
        }
    }

    public void print() {
        try {
            if (currentOrder != null) {
                // The header combines the company details read from the database with fixed
                // literal values for the other fields.
                MarqueNFC marqueNF = dlSales.getMarqueNF();
                EnteteInfo enteteTicket = new EnteteInfo("",
                        "0",
                        "4.1.18",
                        0,
                        marqueNF.getCompany(),
                        marqueNF.getAdresse1(),
                        marqueNF.getZipCode(),
                        marqueNF.getCity(),
                        marqueNF.getCountry(),
                        marqueNF.getSiret(),
                        marqueNF.getCodeNAF(),
                        marqueNF.getIntraTVA(),
                        currentOrder.getDate(),
                        "Commande",
                        currentOrder.getLinesCount(),
                        currentOrder.getId(),
                        AppLocal.header,
                        AppLocal.footer,
                        "pending",
                        ""
                );

                PrinterHelper printer = new PrinterHelper();

                // Prints the selected order as a reminder ticket under its order number.
                printer.printRappelTickets(currentOrder.getNumero_order(), currentOrder, enteteTicket, 0L);
            }
        } catch (BasicException ex) {
            Logger.getLogger(SuiviController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Opens the cancel view for the selected order. loadAfterCancel is the method that performs
     * the cancel with a reason.
     */
    public void cancelOrder() {
        if (currentOrder != null) {
            try {
                // Load root layout from fxml file.
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/fx/templates/tabletto/view_cancel.fxml"));

                Parent rootNode = loader.load();

                CancelTeblettoController controller = loader.getController();

                Scene scenePop = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth(), AppVarUtils.getScreenDimension().getHeight() - 100);
                scenePop.getStylesheets().add("/styles/styles.css");

                controller.init(parentPane);

                parentPane.loadView(rootNode, true);
            } catch (IOException ex) {
                Logger.getLogger(SuiviOrderTablettoController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Cancels the selected order with the given reason and the current user's id, then reloads the
     * list. The success notice appears only when both steps succeed; any failure is only logged.
     */
    public void loadAfterCancel(String raison) {
        try {
            dlSales.cancelOrderPending(currentOrder, raison, parentPane.getUser().getId());
            loadTable();
            new NotifyWindow(new JFrame(), NotifyType.SUCCESS_NOTIFICATION, "Commande annul\u00e9.", 1500, NPosition.BOTTOM_RIGHT);
        } catch (SQLException | BasicException ex) {
            Logger.getLogger(SuiviOrderTablettoController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
