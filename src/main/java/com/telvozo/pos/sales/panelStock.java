/*
 * Embeds the full-screen JavaFX stock screen in a Swing panel. init loads stock.fxml and builds a
 * scene sized to the screen dimension from AppVarUtils, with two stylesheets. It hands the app and
 * that scene to StockController.initialize, then shows the scene through a JFXPanel in the centre
 * of the BorderLayout. Each later activate queues the controller's initializer on the JavaFX
 * application thread. That call relies on init having set the controller.
 */
package com.telvozo.pos.sales;

import com.telvozo.basic.BasicException;
import com.telvozo.controllers.StockController;
import com.telvozo.pos.config.JCaissePanel;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.BeanFactoryApp;
import com.telvozo.pos.forms.BeanFactoryException;
import com.telvozo.pos.forms.JPanelView;
import com.telvozo.pos.util.AppVarUtils;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class panelStock extends JPanel implements JPanelView, BeanFactoryApp {

    /**
     * Protected, unlike the other fields, so subclasses in this package tree can reach the app.
     */
    protected AppView m_App;
    private StockController controller;

    public panelStock() {
        initComponents();
    }

    @Override
    public void init(AppView app) throws BeanFactoryException {
        this.m_App = app;
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/stock.fxml"));
            Parent rootNode = loader.load();
            this.controller = loader.getController();
            // Uses the screen's width and height rather than a fixed size, so the scene starts as
            // large as the display.
            Scene scene = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth(), AppVarUtils.getScreenDimension().getHeight());
            scene.getStylesheets().add("/styles/styles.css");
            // app.css is added after styles.css, so its rules win where both match a node with
            // equal specificity.
            scene.getStylesheets().add("/styles/app.css");
            this.controller.initialize(this.m_App, scene);
            final JFXPanel fxPanel = new JFXPanel();
            fxPanel.setScene(scene);
            this.add(fxPanel, BorderLayout.CENTER);

        } catch (IOException | BasicException ex) {
            Logger.getLogger(JCaissePanel.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(panelStock.class.getName()).log(Level.SEVERE, null, ex);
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
        // The initializer runs later on the JavaFX application thread, so activate returns before
        // the stock view is refreshed.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                controller.initializer();
            }
        });
    }

    @Override
    public boolean deactivate() {
        return true;
    }

    @Override
    public String getTitle() {
        return "Stock";
    }

    private void initComponents() {
        setLayout(new java.awt.BorderLayout());
    }
}
