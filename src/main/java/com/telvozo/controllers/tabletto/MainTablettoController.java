/*
 * Runs the current order on the tablet. init builds one button per product and starts an empty
 * order. Products enter the basket directly, or through the size view, which answers via
 * loadAfterSizeView. send stores the order as pending and prints its new lines on their kitchen
 * printers. encaisser opens the split or payment view, whose result comes back through
 * loadAfterPayment or loadAfterClosePayment. currentOrder is the state all these methods share and
 * update.
 */
package com.telvozo.controllers.tabletto;

import com.telvozo.basic.BasicException;
import com.telvozo.beans.TicketAvoir;
import com.telvozo.components.HBoxCell;
import com.telvozo.dao.DataLogicOrder;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.events.CustomBasketListCell;
import com.telvozo.events.EventScrollToSwipePane;
import com.telvozo.format.Formats;
import com.telvozo.models.HBoxLine;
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
import com.telvozo.pos.ticket.ProductSizeInfo;
import com.telvozo.pos.ticket.TableInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.PaymentUtils;
import com.telvozo.service.AvoirService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.util.StringConverter;

import javax.swing.JFrame;

/**
 * La commande en cours : la table, les produits, le panier ; "Envoyer" la met en attente et
 * l'imprime en cuisine, "Encaisser" la fait payer.
 */
public class MainTablettoController {

    @FXML
    ScrollPane scroll_products;
    @FXML
    FlowPane pane_products;
    @FXML
    ComboBox<TableInfo> combo_table;
    @FXML
    ListView<HBoxCell> list_basket;
    @FXML
    Label label_total;

    private AppView m_App;
    private TablettoController parentPane;
    private DataLogicSales dlSales;
    private DataLogicOrder dlOrders;
    /**
     * The order being built or edited. newOrder replaces it after a send or once every line is
     * paid; loadMAJOrder replaces it when a pending order is reopened.
     */
    private TicketInfo currentOrder;
    private boolean paymentSepare;

    public void init(TablettoController parentPane, AppView m_App) throws BasicException {
        this.parentPane = parentPane;
        this.m_App = m_App;
        // Read once in init; only the exact value yes enables split payment.
        paymentSepare = "yes".equals(m_App.getProperties().getProperty("payment.separe"));
        dlSales = (DataLogicSales) m_App.getBean("com.telvozo.dao.DataLogicSales");
        dlOrders = (DataLogicOrder) m_App.getBean("com.telvozo.dao.DataLogicOrder");
        list_basket.setCellFactory(list -> new CustomBasketListCell());
        // Shows tables as "Table <number>". fromString returns null, so typed text never selects a
        // table.
        combo_table.setConverter(new StringConverter<TableInfo>() {
            @Override
            public String toString(TableInfo table) {
                return table == null ? "" : "Table " + table.getNumber();
            }

            @Override
            public TableInfo fromString(String text) {
                return null;
            }
        });
        EventScrollToSwipePane swipe = new EventScrollToSwipePane();
        // The same handler instance receives both press and release events on the product area, as
        // filters ahead of the scroll pane's own handling.
        scroll_products.addEventFilter(MouseEvent.MOUSE_PRESSED, swipe);
        scroll_products.addEventFilter(MouseEvent.MOUSE_RELEASED, swipe);
        // Products are read only here, once per init. Each button's lambda captures its own
        // product.
        for (ProductInfoExt product : dlSales.getProducts()) {
            Button btnProduct = new Button(product.getName() + "\n" + Formats.CURRENCY.formatValue(product.getPrice()));
            btnProduct.setPrefSize(160, 100);
            btnProduct.setWrapText(true);
            btnProduct.getStyleClass().add("bg-4a90e2");
            btnProduct.getStyleClass().add("text-size");
            btnProduct.setOnAction(event -> chooseProduct(product));
            pane_products.getChildren().add(btnProduct);
        }
        newOrder();
    }

    private void newOrder() {
        // A fresh order has no id, number 0, type Sur Place and the current date; store sets the
        // real table and type when saving.
        currentOrder = new TicketInfo(null, 0, "Sur Place", null, new Date());
        try {
            // Tables are reread for every new order; if the read fails, the previous items stay
            // and the error is only logged.
            combo_table.getItems().setAll(dlSales.getTables());
        } catch (BasicException ex) {
            Logger.getLogger(MainTablettoController.class.getName()).log(Level.SEVERE, null, ex);
        }
        // No table is preselected, so send refuses until the user picks one.
        combo_table.setValue(null);
        refreshBasket();
    }

    private void refreshBasket() {
        // The basket is rebuilt from currentOrder's lines on every change, and the total label is
        // refreshed with it.
        list_basket.getItems().clear();
        for (TicketLineInfo line : currentOrder.getLines()) {
            list_basket.getItems().add(new HBoxLine(line));
        }
        label_total.setText(currentOrder.printTotalOrder());
    }

    private void addLine(ProductInfoExt product, String name, double price) {
        currentOrder.getLines().add(new TicketLineInfo(0, product.getId(), name, price, 1, 0, product.getTaxRate(),
                product.getPrinterID(), false, false, product.getRef_web()));
        refreshBasket();
    }

    /** Un produit à tailles ouvre le choix de la taille ; sinon il entre au panier. */
    private void chooseProduct(ProductInfoExt product) {
        try {
            // An empty size list means the product is sold as is. Otherwise the size view takes
            // over and answers through loadAfterSizeView.
            List<ProductSizeInfo> sizes = dlSales.getProductSizes(product.getId());
            if (sizes.isEmpty()) {
                addLine(product, product.getName(), product.getPrice());
            } else {
                FXMLLoader loader = new FXMLLoader();
                Parent rootNode = loader.load(getClass().getResourceAsStream(AppVarUtils.FX_VIEW_SIZETABLETTO));
                ((SizeProTablettoController) loader.getController()).init(parentPane, product, sizes);
                parentPane.loadView(rootNode, false);
            }
        } catch (BasicException | IOException ex) {
            Logger.getLogger(MainTablettoController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void loadAfterSizeView(Object[] result) {
        // result holds the chosen size at index 0 and the product at index 1.
        ProductSizeInfo size = (ProductSizeInfo) result[0];
        ProductInfoExt product = (ProductInfoExt) result[1];
        // The line is named after the product plus the size label, and priced at the size price. A
        // Pizza at 12.00 with a Large size at 14.00 becomes "Pizza Large" at 14.00.
        addLine(product, product.getName() + " " + size.getLabel_size(), size.getPrice());
        parentPane.loadView(parentPane.getRootMain(), true);
    }

    /** La commande en attente revient au panier ; "Envoyer" la met ensuite à jour. */
    public void loadMAJOrder(TicketInfo order) {
        // The pending ticket object itself becomes currentOrder, so basket changes edit it
        // directly until it is stored again.
        currentOrder = order;
        combo_table.setValue(null);
        for (TableInfo table : combo_table.getItems()) {
            // Matched by id because the combo items come from getTables, not from the order. An
            // order without a table, or whose table is not in the list, leaves the box empty.
            if (order.getTable() != null && table.getId() == order.getTable().getId()) {
                combo_table.setValue(table);
            }
        }
        refreshBasket();
    }

    /** Enregistre la commande en attente et envoie ses lignes nouvelles en cuisine. */
    private boolean store() {
        // Only lines whose id is 0 count as new and go to the kitchen, so lines that already have
        // an id are not printed again when an order is resent.
        List<TicketLineInfo> newLines = new ArrayList<>();
        List<PrinterInfo> printers = new ArrayList<>();
        try {
            for (TicketLineInfo line : currentOrder.getLines()) {
                if (line.getId() == 0) {
                    newLines.add(line);
                    // Each printer is loaded once, even when several new lines share it; lines
                    // with printer id -1 add no printer.
                    if (line.getPrinterID() != -1 && printers.stream().noneMatch(p -> p.getId() == line.getPrinterID())) {
                        printers.add(dlSales.getPrinterByID(line.getPrinterID()));
                    }
                }
            }
            // Table and type are taken from the combo at save time. No table gives A Emporter, a
            // table gives Sur Place.
            currentOrder.setTable(combo_table.getValue());
            currentOrder.setType(combo_table.getValue() == null ? "A Emporter" : "Sur Place");
            // Saving happens before any printing. On failure nothing is printed, and false tells
            // the caller to keep the order.
            dlSales.saveTicketAttente(currentOrder, parentPane.getUser().getId());
        } catch (BasicException ex) {
            Logger.getLogger(MainTablettoController.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
        // The kitchen ticket copies the order's id, number, type, table and date as they stand
        // after saving, but carries only the new lines.
        TicketInfo kitchen = new TicketInfo(currentOrder.getId(), currentOrder.getNumero_order(), currentOrder.getType(),
                currentOrder.getTable(), currentOrder.getDate());
        kitchen.setLines(newLines);
        new PrinterHelper().printOrder(kitchen, printers);
        return true;
    }

    public void send() {
        // Sending needs a table; an empty basket is ignored silently.
        if (combo_table.getValue() == null) {
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Choisissez une table.", 1500, NPosition.BOTTOM_RIGHT);
        } else if (!currentOrder.getLines().isEmpty() && store()) {
            // The basket is reset only when storing succeeded; on failure the order stays for
            // another try.
            newOrder();
            new NotifyWindow(new JFrame(), NotifyType.SUCCESS_NOTIFICATION, "Commande envoy\u00e9e.", 1500, NPosition.BOTTOM_RIGHT);
        }
    }

    public void encaisser() {
        try {
            // Split payment is offered only when enabled and more than one line is still unpaid.
            // With exactly one unpaid line the payment view opens directly; with none, nothing
            // happens.
            if (paymentSepare && currentOrder.getLinesNoPaidCount() > 1) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource(AppVarUtils.FX_VIEW_SEPARETABLETTO));
                Parent rootNode = loader.load();
                ((SepareTeblettoController) loader.getController()).init(parentPane, true);
                parentPane.loadView(rootNode, true);
            } else if (currentOrder.getLinesNoPaidCount() > 0) {
                loadAfterSeparement(false, true);
            }
        } catch (IOException ex) {
            Logger.getLogger(MainTablettoController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * When valid is false, nothing happens. separe is passed on to the payment view.
     */
    public void loadAfterSeparement(boolean separe, boolean valid) throws IOException {
        if (valid) {
            FXMLLoader loader = new FXMLLoader(getClass().getResource(AppVarUtils.FX_VIEW_PAYMENTTABLETTO));
            // The payment view receives the full order total, currentOrder itself, and two flags
            // that PaymentTablettoController interprets.
            Parent rootNode = loader.load();
            ((PaymentTablettoController) loader.getController()).init(m_App, parentPane, separe, currentOrder.getTotal(),
                    currentOrder, true, false);
            parentPane.loadView(rootNode, true);
        }
    }

    /** Le paiement validé : la commande est enregistrée, ses lignes payées et ses paiements gardés. */
    public void loadAfterPayment(Object[] result) {
        // result[1] tells whether the payment was validated. The order is stored first, so a
        // failed store skips recording the payment entirely.
        if ((Boolean) result[1] && store()) {
            try {
                // Indexes used: 0 for the payments, 3 for the lines paid, 5 for the credit notes
                // applied. PaymentUtils turns the payments and credit notes into what gets saved.
                List<PaymentInfo> payments = PaymentUtils.getPaymentToSave((List<PaymentInfo>) result[0],
                        (Map<Integer, TicketAvoir>) result[5], dlOrders);
                // Order of steps: lines marked paid, payments attached, pending ticket settled at
                // this till's location, credit notes printed. An error midway is logged and
                // notified, and steps already done are not undone.
                dlSales.paidLines((List<TicketLineInfo>) result[3]);
                dlSales.addPaymentTicket(currentOrder, payments);
                dlSales.paidTicketAttente(currentOrder, m_App.getInventoryLocation());
                printAvoirs(payments);
                // Only a fully paid order is replaced by a new one; after a partial split payment
                // the unpaid lines stay in the basket.
                if (currentOrder.getLinesNoPaidCount() == 0) {
                    newOrder();
                }
            } catch (BasicException ex) {
                Logger.getLogger(MainTablettoController.class.getName()).log(Level.SEVERE, null, ex);
                new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Paiement non enregistr\u00e9.", 1500, NPosition.BOTTOM_RIGHT);
            }
        }
        // The basket is redrawn in every case, whether the payment was recorded, refused or
        // failed.
        refreshBasket();
    }

    /**
     * Closing the payment view without validating only redraws the basket; currentOrder is
     * unchanged.
     */
    public void loadAfterClosePayment(Object[] result) {
        refreshBasket();
    }

    /** Comme SuiviOrderTablettoController : un avoir rendu au client est enregistré et imprimé. */
    private void printAvoirs(List<PaymentInfo> payments) throws BasicException {
        // A missing print.avoir property counts as yes.
        String printAvoir = m_App.getProperties().getProperty("print.avoir");
        for (PaymentInfo payment : payments) {
            // A negative Avoir payment is an overpaid credit note to give back. A total of -5
            // prints a new credit note worth 5.
            if ((printAvoir == null || "yes".equals(printAvoir)) && payment.getName().equals("Avoir") && payment.getTotal() < 0) {
                MarqueNFC marqueNF = dlSales.getMarqueNF();
                // The header is filled from the shop identity returned by getMarqueNF and from the
                // current order, plus the application header and footer texts.
                EnteteInfo entete = new EnteteInfo("", "0", "4.1.18", 0, marqueNF.getCompany(), marqueNF.getAdresse1(),
                        marqueNF.getZipCode(), marqueNF.getCity(), marqueNF.getCountry(), marqueNF.getSiret(),
                        marqueNF.getCodeNAF(), marqueNF.getIntraTVA(), currentOrder.getDate(), "Commande",
                        currentOrder.getLinesCount(), currentOrder.getId(), AppLocal.header, AppLocal.footer, "pending", "");
                // The new credit note expires one calendar month from now; Calendar moves to the
                // month's last day when the same day number does not exist.
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.MONTH, 1);
                // The printed amount is made positive, while addTicketAvoir receives the negative
                // payment total itself, along with the expiry date.
                new PrinterHelper().printAvoir(-payment.getTotal(), entete,
                        new AvoirService(dlOrders, m_App).addTicketAvoir(payment.getTotal(), cal.getTime()));
            }
        }
    }
}
