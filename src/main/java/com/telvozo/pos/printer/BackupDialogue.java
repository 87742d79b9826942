/*
 * Opens a modal Swing dialog for automatic backup settings, embedding a JPanelConfigBack with only
 * its save panel shown. showMessage finds an owner window from any component and builds the dialog
 * on it. init then sizes, centres, fills and shows the dialog. Because the dialog is modal,
 * setVisible blocks, so showMessage returns only after the dialog closes. A JavaFX variant,
 * initFX, loads an FXML layout into a JFXPanel and hands the scene to a BackupController.
 */
package com.telvozo.pos.printer;

import com.telvozo.basic.BasicException;
import com.telvozo.controllers.BackupController;
import com.telvozo.pos.config.JPanelConfigBack;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.util.AppVarUtils;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class BackupDialogue  extends JDialog {
    Component parent;

    /**
     * Creates new form BackupDialogue
     */
    private BackupDialogue(Frame parent, boolean modal) {
 super(parent, modal);
 this.parent = parent;
    }

    private BackupDialogue(Dialog parent, boolean modal) {
       super(parent, modal);
        this.parent = parent;
    }

    private void initAndShowGUI(AppView app) {
        // The panel receives this dialog as well as the app. Only its save panel stays visible;
        // the save-and-restore panel is hidden.
        JPanelConfigBack back= new JPanelConfigBack(app, this);
        back.getSavePanel().setVisible(true);
        back.getSauvegardAndRestorPanel().setVisible(false);
        add(back);
    }
 private void initFX(JFXPanel fxPanel, AppView app) {
        try {
            String fxmlFileRoot = "/fxml/popUp_Backup.fxml";

            FXMLLoader loader = new FXMLLoader(getClass().getResource(fxmlFileRoot));
            Parent rootNode = loader.load();

            // The scene takes the dialog's current width and height, so this must run after the
            // dialog has been sized.
            Scene currentScene = new Scene(rootNode, getWidth(), getHeight());
            currentScene.getStylesheets().add("/styles/styles.css");
            BackupController controller = loader.getController();
            controller.init(currentScene, app, this);
            getRootPane().setOpaque(false);

            fxPanel.setScene(currentScene);
        } catch (IOException ex) {
            Logger.getLogger(JFXPanel.class.getName()).log(Level.SEVERE, null, ex);
        } catch (BasicException ex) {
            Logger.getLogger(BackupDialogue.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    private void init(AppView app) throws BasicException {
        initComponents();
        // Replaces the 366x600 set in initComponents: the width is 80% of the screen and the
        // height is fixed at 380. On a 1920-pixel-wide screen that gives 1536 by 380. Centring
        // comes after, so it uses this size.
        setSize(((int) (AppVarUtils.getScreenDimension().getWidth() * 0.8)), 380);
        setLocationRelativeTo(null);
        this.setTitle("Paramètres de Backup automatique");
        // setUndecorated may only be called while the dialog is not displayable, hence before
        // setVisible.
        this.setUndecorated(false);
        initAndShowGUI(app);
        // The dialog is modal, so this call blocks until it is closed.
        this.setVisible(true);
    }

    /**
     * Walks up the component tree to the first Frame or Dialog to use as owner; a null parent gets
     * Swing's shared, unshown owner frame.
     */
    private static Window getWindow(Component parent) {
        if (parent == null) {
            return JOptionPane.getRootFrame(); // Component cannot be owner...
        } else if (parent instanceof Frame || parent instanceof Dialog) {
            return (Window) parent;
        } else {
            return getWindow(parent.getParent());
        }
    }

    public static void showMessage(Component parent, AppView app) throws BasicException, IOException {
        Window window = getWindow(parent);

        BackupDialogue myMsg;
        // getWindow only returns a Frame or a Dialog (the shared root frame is a Frame), so the
        // cast in the else branch always gets a Dialog.
        if (window instanceof Frame) {
            myMsg = new BackupDialogue((Frame) window, true);
        } else {
            myMsg = new BackupDialogue((Dialog) window, true);
        }
        myMsg.setPreferredSize(new Dimension(800, 800));
        myMsg.init(app);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Closing disposes the dialog rather than hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setIconImage(null);
        setIconImages(null);
        setSize(new Dimension(400, 600));
        setType(Type.POPUP); // NOI18N
        // This second setSize overrides the first; init later replaces both.
        setSize(new Dimension(366, 600));
        setLocationRelativeTo(null);
  
    }

}
