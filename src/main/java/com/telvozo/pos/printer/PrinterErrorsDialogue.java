/*
 * Shows a modal, undecorated Swing dialog whose content is a JavaFX view loaded from an FXML file
 * and handled by a PopUpPrintError controller. showMessage finds the owning Frame or Dialog,
 * builds the dialog, then sizes and places it. It then embeds a JFXPanel whose scene is built
 * later on the JavaFX thread. Because the dialog is modal, showMessage returns only once the
 * dialog is closed or disposed, including the dispose that follows a failed FXML load.
 */
package com.telvozo.pos.printer;

import com.telvozo.basic.BasicException;
import com.telvozo.controllers.PopUpPrintError;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.util.AppVarUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class PrinterErrorsDialogue extends JDialog {

    Component parent;

    private void initAndShowGUI(AppView app) {
        final JFXPanel fxPanel = new JFXPanel();
        // The panel takes 30% of the screen width and 80% of its height; on a 1920x1080 screen
        // that is 576x864.
        fxPanel.setSize(new Dimension((int) (AppVarUtils.getScreenDimension().getWidth() * 0.3), (int) (AppVarUtils.getScreenDimension().getHeight() * 0.8)));

        getContentPane().add(fxPanel, BorderLayout.CENTER);
        setLocation(100, 40);

        // JavaFX nodes must be built on the JavaFX application thread, so the scene is created
        // there while the Swing side goes on to setVisible.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                initFX(fxPanel, app);
            }
        });
    }

    private void initFX(JFXPanel fxPanel, AppView app) {
        // This method is invoked on JavaFX thread
        try {
            String fxmlFileRoot = "/fxml/popUp_print_Error.fxml";

            FXMLLoader loader = new FXMLLoader(getClass().getResource(fxmlFileRoot));

            // le rootNode de la vue Fxml créée
            Parent rootNode = loader.load();

            // The scene takes the dialog's current size. init sets that size before it schedules
            // this method.
            Scene currentScene = new Scene(rootNode, getWidth(), getHeight());

            //chargement du fichier css dans la scène
            currentScene.getStylesheets().add("/styles/styles.css");
            PopUpPrintError controller = loader.getController();

            controller.init(currentScene, app, this);
            getRootPane().setOpaque(false);
            //assez simple, un scene est définit  et
            //affecté à l'objet JFXPanel
            fxPanel.setScene(currentScene);

        } catch (IOException ex) {
            Logger.getLogger(JFXPanel.class.getName()).log(Level.SEVERE, null, ex);
            // dispose is a Swing call, so it is posted to the Swing event thread instead of
            // running on the JavaFX thread. Disposing also ends the modal wait in showMessage.
            SwingUtilities.invokeLater(this::dispose);
        } catch (BasicException ex) {
            Logger.getLogger(PrinterErrorsDialogue.class.getName()).log(Level.SEVERE, null, ex);
            SwingUtilities.invokeLater(this::dispose);
        }

    }

    private PrinterErrorsDialogue(Frame parent, boolean modal) {
        super(parent, modal);
        this.parent = parent;

    }

    private PrinterErrorsDialogue(Dialog parent, boolean modal) {
        super(parent, modal);
        this.parent = parent;
    }

    private void init(AppView app) throws BasicException {

        initComponents();
        // Replaces the sizes from initComponents with half the screen width and 80% of its height.
        setSize((int) (AppVarUtils.getScreenDimension().getWidth() * 0.5), (int) (AppVarUtils.getScreenDimension().getHeight() * 0.8));
        // Centres the dialog on whatever component sits at (10, 10) in the owner, or on the screen
        // when that lookup yields null.
        this.setLocationRelativeTo(this.parent.getComponentAt(10, 10));
        setTitle("Action échouée");
        // setUndecorated must come before the dialog becomes displayable; calling it after
        // setVisible would throw IllegalComponentStateException.
        setUndecorated(true);
        initAndShowGUI(app);

        // On a modal dialog this call blocks until the dialog is hidden or disposed.
        setVisible(true);
    }

    /**
     * Walks up the parents to the nearest Frame or Dialog. When there is none, Swing's shared,
     * never-shown owner frame becomes the owner.
     */
    private static Window getWindow(Component parent) {
        if (parent == null) {
            return JOptionPane.getRootFrame();
        } else if (parent instanceof Frame || parent instanceof Dialog) {
            return (Window) parent;
        } else {
            // A Window that is neither a Frame nor a Dialog is also skipped, and the search goes
            // on from its parent.
            return getWindow(parent.getParent());
        }
    }

    /**
     * Function to show fxml page error in popup
     *
     * @param parent
     * @param app
     * @throws BasicException
     * @throws IOException
     */
    public static void showMessage(Component parent, AppView app) throws BasicException, IOException {

        Window window = getWindow(parent);

        PrinterErrorsDialogue myMsg;
        if (window instanceof Frame) {
            myMsg = new PrinterErrorsDialogue((Frame) window, true);
        } else {
            // getWindow returns only a Frame or a Dialog, so this cast holds whenever the window
            // is not a Frame.
            myMsg = new PrinterErrorsDialogue((Dialog) window, true);
        }
        myMsg.setPreferredSize(new java.awt.Dimension(700, 800));
        myMsg.init(app);
    }

    private void initComponents() {

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setIconImage(null);
        setIconImages(null);
        // Both sizes set here are replaced by the screen-relative size that init sets right after
        // this method returns.
        setSize(new java.awt.Dimension(400, 600));
        setType(java.awt.Window.Type.POPUP);

        setSize(new java.awt.Dimension(366, 600));
        setLocationRelativeTo(null);
    }

}
