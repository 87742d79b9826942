/*
 * Embeds a full-screen JavaFX statistics screen in a Swing panel. init picks an FXML template from
 * AppLocal.licence and loads it. It builds a screen-sized scene with four stylesheets, passes the
 * app and the scene to the StatsController, and embeds the scene through a JFXPanel. Each activate
 * runs the controller's initalizeAction directly. From the second activation onwards, activate
 * also queues the controller's initializer on the JavaFX thread.
 */
package com.telvozo.pos.statistic;

import com.telvozo.basic.BasicException;
import com.telvozo.controllers.StatsController;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.BeanFactoryApp;
import com.telvozo.pos.forms.BeanFactoryException;
import com.telvozo.pos.forms.JPanelView;
import com.telvozo.pos.util.AppVarUtils;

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

public class JPanelStats extends JPanel implements JPanelView, BeanFactoryApp {
    protected AppView m_App;
    protected StatsController m_statsController;
    /**
     * Counts activate calls for the life of the panel and is never reset.
     */
    private int number_call = 0;


    @Override
    public String getTitle() {
        return "Statistiques";
    }


    @Override
    public void activate() throws BasicException {
        // Incremented before the check below. The first call makes it 1 and skips the initializer.
        // The second makes it 2 and runs the initializer, and so does every call after that.
        number_call++;

        // Runs synchronously on the caller's thread on every activation, including the first.
        m_statsController.initalizeAction();
        System.out.println("Number Call " + number_call);
        if (number_call >= 2) {
            // The initializer is queued on the JavaFX application thread, so it runs after
            // activate returns and after initalizeAction has finished.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    m_statsController.initializer();
                }
            });
        }
    }

    @Override
    public boolean deactivate() {
        return true;
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public void init(AppView app) throws BeanFactoryException {
        this.m_App = app;
        // No constructor sets the layout, so BorderLayout is set here, before the JFXPanel is
        // added with the CENTER constraint.
        setLayout(new BorderLayout());
        try {
            FXMLLoader loader = null;
            // The null check comes first so that equals is never called on a null licence. Only
            // the exact value "venteDetail" selects the retail-sales template. Null or any other
            // value falls through to index.fxml.
            if(AppLocal.licence != null && AppLocal.licence.equals("venteDetail")) {
                loader = new FXMLLoader(getClass().getResource("/fx/templates/stats/retail_sales.fxml"));
            } else {
                loader = new FXMLLoader(getClass().getResource("/fx/templates/stats/index.fxml"));
            }
            Parent rootNode = loader.load();

            m_statsController = loader.getController();
            Scene scene = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth(), AppVarUtils.getScreenDimension().getHeight());
            // Stylesheets are applied in the order added, so app.css takes precedence over the
            // earlier sheets for equally specific rules.
            scene.getStylesheets().add("/styles/bootstrap3.css");
            scene.getStylesheets().add("/styles/styles.css");
            scene.getStylesheets().add("/styles/helpers.css");
            scene.getStylesheets().add("/styles/app.css");
            m_statsController.initialize(m_App, scene);

            final JFXPanel fxPanel = new JFXPanel();
            fxPanel.setScene(scene);
            this.add(fxPanel, BorderLayout.CENTER);

        } catch (IOException | BasicException ex) {
            Logger.getLogger(JPanelStats.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public Object getBean() {
        return this;
    }

}
