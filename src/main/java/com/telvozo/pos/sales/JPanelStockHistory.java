/*
 * Embeds the JavaFX stock-history screen in a Swing panel. init loads stock_history.fxml, passes
 * the app and the scene to StockHistoryController.initialize, and puts the scene in a JFXPanel in
 * the centre of the BorderLayout. activate does not load data directly. It queues the controller's
 * load on the JavaFX application thread, so the refresh happens after activate has returned.
 * activate depends on init having set the controller.
 */
package com.telvozo.pos.sales;

import com.telvozo.basic.BasicException;
import com.telvozo.controllers.StockHistoryController;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.BeanFactoryApp;
import com.telvozo.pos.forms.BeanFactoryException;
import com.telvozo.pos.forms.JPanelView;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class JPanelStockHistory extends JPanel implements JPanelView, BeanFactoryApp {

    private AppView m_App;
    /**
     * Set from the FXMLLoader in init and read later inside the Runnable that activate queues.
     */
    private StockHistoryController controller;

    public JPanelStockHistory() {
        initComponents();
    }

    @Override
    public void init(AppView app) throws BeanFactoryException {
        try {
            m_App = app;
            String fxmlFile = "/fxml/stock_history.fxml";
            FXMLLoader loader = new FXMLLoader(getClass().getResource(fxmlFile));
            Parent rootNode = loader.load();
            controller = loader.getController();
            // 400 by 200 is only the initial scene size.
            Scene scene = new Scene(rootNode, 400, 200);
            scene.getStylesheets().add("/styles/styles.css");
            controller.initialize(m_App, scene);
            final JFXPanel fxPanel = new JFXPanel();
            fxPanel.setScene(scene);
            this.add(fxPanel, BorderLayout.CENTER);

        } catch (IOException | BasicException ex) {
            Logger.getLogger(JPanelStockHistory.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public Object getBean() {
        return this;
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public void activate() throws BasicException {
        // Platform.runLater moves the controller's load onto the JavaFX application thread, where
        // scene nodes may be changed. It returns at once, so activate finishes before any data is
        // loaded.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    controller.load();
                } catch (BasicException ex) {
                    Logger.getLogger(JPanelStockHistory.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
    }

    @Override
    public boolean deactivate() {
        return true;
    }

    @Override
    public String getTitle() {
        return "Historique du stock";
    }

    private void initComponents() {
        setLayout(new java.awt.BorderLayout());
    }
}
