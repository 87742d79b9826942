/*
 * Manages stock at this till's inventory location. initialize stores the sales DAO and location.
 * initializer fills the table. addMovement records a quantity change with a reason for the
 * selected product, then rereads the table. initialize must run first, as both other methods use
 * what it stores.
 */
package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.ticket.StockRapportView;

import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

/**
 * Le stock de chaque produit à l'emplacement de cette caisse ; un mouvement (produit choisi,
 * quantité, motif) le change et reste dans l'historique du stock.
 */
public class StockController {

    @FXML
    TableView<StockRapportView> table_stock;
    @FXML
    TextField text_quantity;
    @FXML
    TextField text_reason;
    @FXML
    Label label_message;

    private DataLogicSales dlSales;
    private String location;

    public void initialize(AppView app, Scene scene) throws BasicException, URISyntaxException {
        dlSales = (DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales");
        location = app.getInventoryLocation();
    }

    /** Relit le stock (sur le fil JavaFX). */
    public void initializer() {
        try {
            // setAll replaces every row; if the read fails, the old rows stay and the error is
            // only logged.
            table_stock.getItems().setAll(dlSales.getStock(location));
        } catch (BasicException ex) {
            Logger.getLogger(StockController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @FXML
    void addMovement() {
        StockRapportView product = table_stock.getSelectionModel().getSelectedItem();
        if (product == null) {
            label_message.setText("Choisissez un produit.");
            return;
        }
        try {
            // Accepts a comma as the decimal mark: " 2,5 " becomes 2.5. Unparsable text shows the
            // invalid-quantity message and keeps both fields as typed.
            double units = Double.parseDouble(text_quantity.getText().trim().replace(',', '.'));
            dlSales.addStockMovement(product.getIdProduct(), location, units, text_reason.getText());
            // The fields are cleared only after a successful save, then the table is reread to
            // show the new quantity.
            text_quantity.clear();
            text_reason.clear();
            label_message.setText("");
            initializer();
        } catch (NumberFormatException ex) {
            label_message.setText("Quantité invalide.");
        } catch (BasicException ex) {
            Logger.getLogger(StockController.class.getName()).log(Level.SEVERE, null, ex);
            // Besides logging, the DAO error message is shown under the form, and the typed values
            // are kept.
            label_message.setText(ex.getMessage());
        }
    }
}
