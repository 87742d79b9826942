/*
 * Follows pending orders. init sets the DAO and cell factories and links selection in the order
 * list to the line list. load refreshes the orders on the JavaFX thread. Selecting an order reads
 * its lines and shows its total. The orders field and list_orders share indexes, which is how a
 * selected row finds its ticket.
 */
package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.components.HBoxCell;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.events.CustomBasketListCell;
import com.telvozo.models.HBoxLine;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

/**
 * Les commandes en attente (table, numéro, total) et les lignes de celle qu'on choisit.
 */
public class SuiviController {

    @FXML
    ListView<HBoxCell> list_orders;
    @FXML
    ListView<HBoxCell> list_lines;
    @FXML
    Label label_total;

    private DataLogicSales dlSales;
    /**
     * Index-aligned with list_orders' items; replaced only on the JavaFX thread, together with
     * those items.
     */
    private List<TicketInfo> orders = new ArrayList<>();

    public void init(AppView app, Scene scene) throws BasicException {
        dlSales = (DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales");
        list_orders.setCellFactory(lv -> new CustomBasketListCell());
        list_lines.setCellFactory(lv -> new CustomBasketListCell());
        // A cleared selection reports -1, which showLines treats as nothing selected.
        list_orders.getSelectionModel().selectedIndexProperty().addListener((obs, old, index) -> showLines(index.intValue()));
    }

    /** Relit les commandes en attente ; la liste se met à jour sur le fil JavaFX. */
    public void load() throws BasicException {
        List<TicketInfo> pending = dlSales.loadTicketAttenteTable();
        Platform.runLater(() -> {
            // The orders field and the list items are swapped in the same runnable, so a selection
            // index never refers to a list of another size.
            orders = pending;
            List<HBoxCell> cells = new ArrayList<>();
            for (TicketInfo order : pending) {
                cells.add(new HBoxLine("Table " + order.getTable().getNumber() + " - N° " + order.getNumero_order(), order.printTotalOrder()));
            }
            list_orders.getItems().setAll(cells);
        });
    }

    private void showLines(int index) {
        list_lines.getItems().clear();
        label_total.setText("");
        // Clearing first means an out-of-range index, or a failed read below, leaves the line list
        // and total empty.
        if (index < 0 || index >= orders.size()) {
            return;
        }
        TicketInfo order = orders.get(index);
        try {
            List<TicketLineInfo> lines = dlSales.loadLines(order.getId());
            // External lines are appended after the order's own lines, so they show last.
            lines.addAll(dlSales.getTicketLineExterne(order.getId()));
            // The merged lines are stored on the cached order before its total is printed.
            order.setLines(lines);
            for (TicketLineInfo line : lines) {
                list_lines.getItems().add(new HBoxLine(line));
            }
            label_total.setText("Total : " + order.printTotalOrder());
        } catch (BasicException ex) {
            Logger.getLogger(SuiviController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
