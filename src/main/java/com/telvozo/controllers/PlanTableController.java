/*
 * Draws the dining-room plan. init fetches the sales DAO. load reads the tables and pending
 * orders, then rebuilds one label per table on the JavaFX thread. A table gets the order total and
 * the busy style when any pending order points at it.
 */
package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.ticket.TableInfo;
import com.telvozo.pos.ticket.TicketInfo;

import java.util.List;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.FlowPane;

/**
 * Le plan de salle : une tuile par table (numéro, personnes) ; une table qui a une commande en
 * attente est occupée et montre son total.
 */
public class PlanTableController {

    @FXML
    FlowPane pane_tables;

    private DataLogicSales dlSales;

    public void init(AppView app, Scene scene) throws BasicException {
        dlSales = (DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales");
    }

    /** Relit tables et commandes ; les tuiles se refont sur le fil JavaFX. */
    public void load() throws BasicException {
        // Both queries run on the caller's thread and only the rebuild is posted with runLater, so
        // load can be called off the JavaFX thread.
        List<TableInfo> tables = dlSales.getTables();
        List<TicketInfo> orders = dlSales.loadTicketAttenteTable();
        // The previous tiles are cleared inside the posted task, so the pane is never half-rebuilt
        // on screen.
        Platform.runLater(() -> {
            pane_tables.getChildren().clear();
            for (TableInfo table : tables) {
                Label tile = new Label("Table " + table.getNumber() + "\n" + table.getNumber_person() + " P");
                tile.setPrefSize(160, 110);
                tile.setAlignment(Pos.CENTER);
                tile.getStyleClass().add("text-size");
                double total = 0;
                boolean busy = false;
                // Several pending orders on one table are summed: orders of 12.50 and 7.50 give a
                // tile total of 20.00. Matching is by table id, not by object.
                for (TicketInfo order : orders) {
                    if (order.getTable().getId() == table.getId()) {
                        busy = true;
                        total += order.getTotal();
                    }
                }
                if (busy) {
                    tile.setText(tile.getText() + "\n" + Formats.CURRENCY.formatValue(total));
                }
                // Busy tables get the bg-f5a623 style class and free tables get border_4a90e2, in
                // addition to text-size.
                tile.getStyleClass().add(busy ? "bg-f5a623" : "border_4a90e2");
                pane_tables.getChildren().add(tile);
            }
        });
    }
}
