package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.printer.Decreaser;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.printer.QueuedDoc;
import com.telvozo.pos.printer.QueuedDocView;
import com.telvozo.pos.util.AppVarUtils;

import java.text.SimpleDateFormat;

import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.TableView;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * La file des impressions échouées (AppVarUtils.QUEUE) : un document choisi est renvoyé à son
 * imprimante et sort de la file une fois imprimé.
 */
public class PopUpPrintError {

    @FXML
    private TableView<QueuedDocView> tableQueue;

    private JDialog dialog;
    private DataLogicSales dlSales;

    public void init(Scene scene, AppView app, JDialog dialog) throws BasicException {
        this.dialog = dialog;
        dlSales = (DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales");
        load();
    }

    private void load() {
        tableQueue.getItems().clear();
        if (AppVarUtils.QUEUE != null) {
            for (QueuedDoc doc : AppVarUtils.QUEUE.values()) {
                tableQueue.getItems().add(new QueuedDocView(doc.getId(), doc.getNumDoc(),
                        new SimpleDateFormat("dd/MM/yyyy").format(doc.getDate()),
                        new SimpleDateFormat("HH:mm").format(doc.getDate()), doc.getTypeDoc(),
                        doc.getPrinter().getName()));
            }
        }
    }

    /**
     * Le document quitte la file puis est renvoyé avec son Decreaser : imprimé, son impression est
     * enregistrée ; en échec, Printer le remet dans la file.
     */
    @FXML
    private void reprint() {
        QueuedDocView row = tableQueue.getSelectionModel().getSelectedItem();
        if (row != null) {
            QueuedDoc doc = AppVarUtils.QUEUE.remove(row.getNumOrder());
            Decreaser.getInstance(dlSales, doc.getIdDocument(), doc.getTypeDoc(), doc.getNumDoc());
            new PrinterHelper().print(doc);
            load();
        }
    }

    @FXML
    private void close() {
        SwingUtilities.invokeLater(dialog::dispose);
    }
}
