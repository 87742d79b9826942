/*
 * Hosts the tablet till in its own window: a content StackPane that shows either the current-order
 * view or the pending-orders view. init loads both views once, keeps their roots and controllers,
 * and hands this object to each controller. The views and pop-ups they open come back here through
 * loadView and the getters. showSuivi reloads the pending table before showing it.
 */
package com.telvozo.controllers.tabletto;

import com.telvozo.basic.BasicException;
import com.telvozo.pos.forms.AppUser;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.util.AppVarUtils;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

/**
 * La caisse tablette : la commande en cours (MainTablettoController) et les commandes en attente
 * (SuiviOrderTablettoController), et les vues qu'elles ouvrent, dans la zone de contenu.
 */
public class TablettoController {

    @FXML
    StackPane pane_content;

    private AppUser user;
    private Parent rootMain;
    private Parent rootSuivi;
    private MainTablettoController mainController;
    private SuiviOrderTablettoController suiviController;

    /** Ouvre la tablette dans une fenêtre à elle (menu "Tablette"). */
    public static void open(AppView m_App, AppUser user) {
        // Deferred to the JavaFX application thread, because creating the Stage and Scene must
        // happen there.
        Platform.runLater(() -> {
            try {
                FXMLLoader loader = new FXMLLoader();
                Parent root = loader.load(TablettoController.class.getResourceAsStream(AppVarUtils.FX_VIEW_TABLETTO));
                ((TablettoController) loader.getController()).init(m_App, user);
                // Fills the screen width and the screen height minus 100 pixels.
                Scene scene = new Scene(root, AppVarUtils.getScreenDimension().getWidth(), AppVarUtils.getScreenDimension().getHeight() - 100);
                scene.getStylesheets().add(AppVarUtils.FX_STYLESHEET_DEFAULT);
                Stage stage = new Stage();
                stage.setTitle("Tablette - " + user.getName());
                stage.setScene(scene);
                stage.show();
            } catch (IOException | BasicException ex) {
                Logger.getLogger(TablettoController.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
    }

    public void init(AppView m_App, AppUser user) throws IOException, BasicException {
        this.user = user;
        FXMLLoader loader = new FXMLLoader();
        // Both views are built once here and reused; switching views only swaps the already loaded
        // roots.
        rootMain = loader.load(getClass().getResourceAsStream(AppVarUtils.FX_VIEW_MAINTABLETTO));
        mainController = loader.getController();
        // Each child controller receives this shell so it can later call loadView and reach the
        // other controller.
        mainController.init(this, m_App);
        loader = new FXMLLoader();
        rootSuivi = loader.load(getClass().getResourceAsStream(AppVarUtils.FX_VIEW_SUIVITABLETTO));
        suiviController = loader.getController();
        suiviController.init(this, m_App);
        showMain();
    }

    /** Montre la vue dans la zone de contenu : à sa place (replace) ou par-dessus la vue montrée. */
    public void loadView(Parent view, boolean replace) {
        if (replace) {
            // setAll drops every child, including any overlaid pop-up, leaving only this view.
            pane_content.getChildren().setAll(view);
        } else {
            // Adding a later child puts it on top in the StackPane while the view underneath stays
            // loaded.
            pane_content.getChildren().add(view);
        }
    }

    public void showMain() {
        loadView(rootMain, true);
    }

    /** Les commandes en attente, relues. */
    public void showSuivi() {
        try {
            // If the reload fails, the error is logged and the view is still shown with its
            // previous rows.
            suiviController.loadTable();
        } catch (BasicException ex) {
            Logger.getLogger(TablettoController.class.getName()).log(Level.SEVERE, null, ex);
        }
        loadView(rootSuivi, true);
    }

    public MainTablettoController getMainController() {
        return mainController;
    }

    public SuiviOrderTablettoController getSuiviController() {
        return suiviController;
    }

    public Parent getRootMain() {
        return rootMain;
    }

    public Parent getRootSuivi() {
        return rootSuivi;
    }

    public AppUser getUser() {
        return user;
    }
}
