/*
 * Lists per-product stock movements between two picked dates. initialize stores the sales DAO and
 * sets both dates to today. load, also run by search, reads the history for that range into the
 * table.
 */
package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.ticket.StockRapportView;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;

/**
 * L'historique du stock : par produit, la quantité déplacée entre deux dates (incluses).
 */
public class StockHistoryController {

    @FXML
    DatePicker date_from;
    @FXML
    DatePicker date_to;
    @FXML
    TableView<StockRapportView> table_history;

    private DataLogicSales dlSales;

    public void initialize(AppView app, Scene scene) throws BasicException {
        dlSales = (DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales");
        date_from.setValue(LocalDate.now());
        date_to.setValue(LocalDate.now());
    }

    public void load() throws BasicException {
        ZoneId zone = ZoneId.systemDefault();
        Date from = Date.from(date_from.getValue().atStartOfDay(zone).toInstant());
        // Ending one millisecond before the next midnight makes the end day inclusive, so two
        // equal dates cover that whole day.
        Date to = Date.from(date_to.getValue().plusDays(1).atStartOfDay(zone).toInstant().minusMillis(1));
        // setAll replaces all rows; when the query throws, the table keeps its previous rows.
        table_history.getItems().setAll(dlSales.getStockHistory(from, to));
    }

    @FXML
    void search() {
        try {
            load();
        } catch (BasicException ex) {
            Logger.getLogger(StockHistoryController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
