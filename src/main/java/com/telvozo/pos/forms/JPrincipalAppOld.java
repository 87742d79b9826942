/*
 * Builds the user workspace: a column of menu buttons on the west and, in the centre, a title
 * above a CardLayout of screens. The constructor asks DataLogicSales for a caisse tied to this
 * machine's token. With none, it schedules the opening dialog, whose Valider saves an opened
 * CaisseInfo and only then calls loadMenu. Otherwise the menu loads at once. Each menu button
 * either runs an action or calls showView, which fetches the screen by class name through getBean
 * and switches the card. The keypad listeners all edit the dialog's price label, whose text is the
 * amount typed so far.
 */
package com.telvozo.pos.forms;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.printer.BackupDialogue;
import com.telvozo.pos.printer.PrinterErrorsDialogue;
import com.telvozo.pos.ticket.CaisseInfo;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * L'espace de l'utilisateur : le menu des écrans à gauche, l'écran choisi à droite. Sans caisse
 * ouverte sur ce poste, le dialogue d'ouverture (OpenCaisseDialog) passe d'abord.
 */
public class JPrincipalAppOld extends JPanel implements AppUserView {

    /**
     * ValidateAction reads it through owner.parent to find the user who opens the caisse.
     */
    final AppView m_appview;
    /**
     * Fetched once here; the constructor uses it to look up the caisse, and ValidateAction uses it
     * to open one.
     */
    final DataLogicSales dlSales;
    private final AppUser m_appuser;
    /**
     * Zero rows means any number of rows in one column, with a 5-pixel gap between buttons.
     */
    private final JPanel menu = new JPanel(new GridLayout(0, 1, 0, 5));
    /**
     * Each screen is added to content under its class name, which is also its card key.
     */
    private final CardLayout cards = new CardLayout();
    private final JPanel content = new JPanel(cards);
    /**
     * A single space gives the label a text line's height before any screen is chosen.
     */
    private final JLabel title = new JLabel(" ", JLabel.CENTER);
    /**
     * The shown screen, null until the first successful showView.
     */
    private JPanelView current;

    /** Une entrée du menu qui n'est pas un écran. */
    interface MenuAction {
        /**
         * Declared to throw Exception so that menu lambdas can call methods with checked
         * exceptions; addMenu's listener catches them.
         */
        void run() throws Exception;
    }

    public JPrincipalAppOld(AppView appview, AppUser user) throws IOException, SQLException, BasicException {
        m_appview = appview;
        m_appuser = user;
        dlSales = (DataLogicSales) m_appview.getBean("com.telvozo.dao.DataLogicSales");

        setLayout(new BorderLayout());
        JPanel west = new JPanel(new BorderLayout());
        // Under BorderLayout.WEST only the width of 220 counts; the height stretches to fill.
        west.setPreferredSize(new Dimension(220, 0));
        // Placed NORTH so the buttons keep their preferred height instead of sharing the whole
        // column.
        west.add(menu, BorderLayout.NORTH);
        add(west, BorderLayout.WEST);
        title.setFont(new Font("Arial", Font.BOLD, 20));
        JPanel center = new JPanel(new BorderLayout());
        center.add(title, BorderLayout.NORTH);
        center.add(content, BorderLayout.CENTER);
        add(center, BorderLayout.CENTER);

        // Deferring the dialog lets the caller add this panel to its window first, so run can find
        // the window ancestor. Until Valider succeeds, the menu stays empty.
        if (dlSales.getCaisse(AppLocal.token) == null) {
            SwingUtilities.invokeLater(new OpenCaisseDialog(this));
        } else {
            loadMenu();
        }
    }

    @Override
    public AppUser getUser() {
        return m_appuser;
    }

    /** Une ligne par entrée : addMenu(libellé, classe d'un JPanelView) ou addMenu(libellé, () -> action). */
    void loadMenu() throws IOException, SQLException, BasicException {
        // Clearing first lets loadMenu run again without duplicating buttons.
        menu.removeAll();
        addMenu("Impressions en échec", () -> PrinterErrorsDialogue.showMessage(this, m_appview));
        // A string entry is a class name passed to getBean when its button is pressed.
        addMenu("Commandes en attente", "com.telvozo.pos.sales.JPanelOrderSuivi");
        addMenu("Plan de table", "com.telvozo.pos.sales.JPanelPlanTable");
        addMenu("Tables", "com.telvozo.pos.sales.JPanelTable");
        addMenu("Stock", "com.telvozo.pos.sales.panelStock");
        addMenu("Historique du stock", "com.telvozo.pos.sales.JPanelStockHistory");
        addMenu("Statistiques", "com.telvozo.pos.statistic.JPanelStats");
        addMenu("Sauvegarde", () -> BackupDialogue.showMessage(this, m_appview));
        addMenu("Tablette", () -> com.telvozo.controllers.tabletto.TablettoController.open(m_appview, m_appuser));
        addMenu("Fermeture de la caisse", "com.telvozo.pos.forms.JPanelFermeture");
        // Needed because the children of a container that may already be shown have changed.
        menu.revalidate();
        menu.repaint();
    }

    private void addMenu(String label, String viewClass) {
        // Wraps the class name in an action that calls showView.
        addMenu(label, () -> showView(viewClass));
    }

    private void addMenu(String label, MenuAction action) {
        JButton button = new JButton(label);
        button.setFont(new Font("Arial", Font.PLAIN, 16));
        button.setPreferredSize(new Dimension(200, 50));
        // Any exception from the action is logged under the button label and nothing is shown to
        // the user; the button stays usable.
        button.addActionListener(e -> {
            try {
                action.run();
            } catch (Exception ex) {
                Logger.getLogger(JPrincipalAppOld.class.getName()).log(Level.SEVERE, label, ex);
            }
        });
        menu.add(button);
    }

    /** L'écran est créé et initialisé une fois (getBean), puis activé chaque fois qu'on le choisit. */
    private void showView(String viewClass) throws BasicException {
        // getBean is called before the checks below, so the screen is fetched even when nothing
        // changes.
        JPanelView view = (JPanelView) m_appview.getBean(viewClass);
        // Choosing the shown screen again does nothing. Otherwise the current screen may refuse
        // through deactivate: if Stock refuses while Tables is pressed, Stock stays shown and
        // Tables is not activated.
        if (view == current || (current != null && !current.deactivate())) {
            return;
        }
        // If activate throws, the method stops here and leaves the card and current as they were.
        view.activate();
        // The component is added to the cards only the first time, when it is not yet a child of
        // content.
        if (view.getComponent().getParent() != content) {
            content.add(view.getComponent(), viewClass);
        }
        cards.show(content, viewClass);
        title.setText(view.getTitle());
        current = view;
    }

    /**
     * L'ouverture de la caisse : un pavé numérique pour le fond de caisse (ZeroKey à NineKey,
     * PointKey, EraseKey), puis "Valider" (ValidateAction) ouvre la caisse de ce poste et charge le menu.
     */
    static class OpenCaisseDialog implements Runnable {

        /**
         * ValidateAction fills in the fund, open state, date and user before saving it.
         */
        final CaisseInfo caisse;
        final JPrincipalAppOld parent;

        OpenCaisseDialog(JPrincipalAppOld parent) {
            this.parent = parent;
            this.caisse = new CaisseInfo();
            // The token is the machine's MAC text or, failing that, its host name: the same key
            // the constructor looked up.
            this.caisse.setAddressMac(AppLocal.token);
        }

        @Override
        public void run() {
            Window window = SwingUtilities.getWindowAncestor(parent);
            // Application-modal: setVisible below blocks, and other windows ignore input until the
            // dialog is disposed.
            JDialog dialog = new JDialog(window, "Ouverture de la caisse", Dialog.ModalityType.APPLICATION_MODAL);
            // Starts empty, and ValidateAction reads an empty text as 0.0.
            JLabel price = new JLabel("", JLabel.RIGHT);
            price.setFont(new Font("Arial", Font.BOLD, 28));
            price.setPreferredSize(new Dimension(300, 40));
            JPanel keys = new JPanel(new GridLayout(4, 3, 5, 5));
            // labels and actions are paired by index and laid out row by row in the 4x3 grid, so
            // both arrays must keep twelve entries in the same order.
            String[] labels = {"7", "8", "9", "4", "5", "6", "1", "2", "3", ".", "0", "Effacer"};
            ActionListener[] actions = {new SevenKey(this, price), new EightKey(this, price),
                new NineKey(this, price), new FourKey(this, price),
                new FiveKey(this, price), new SixKey(this, price),
                new OneKey(this, price), new TwoKey(this, price),
                new ThreeKey(this, price), new PointKey(this, price),
                new ZeroKey(this, price), new EraseKey(this, price)};
            for (int i = 0; i < labels.length; i++) {
                JButton button = new JButton(labels[i]);
                button.setFont(new Font("Arial", Font.PLAIN, 24));
                button.addActionListener(actions[i]);
                keys.add(button);
            }
            JButton valider = new JButton("Valider");
            valider.setFont(new Font("Arial", Font.BOLD, 24));
            valider.addActionListener(new ValidateAction(this, price, dialog));

            JLabel fond = new JLabel("Fond de caisse", JLabel.CENTER);
            fond.setFont(new Font("Arial", Font.PLAIN, 20));
            JPanel top = new JPanel(new GridLayout(2, 1));
            top.add(fond);
            top.add(price);
            dialog.setLayout(new BorderLayout(5, 5));
            dialog.add(top, BorderLayout.NORTH);
            dialog.add(keys, BorderLayout.CENTER);
            dialog.add(valider, BorderLayout.SOUTH);
            dialog.setSize(360, 480);
            dialog.setLocationRelativeTo(window);
            // Closing through the window frame only hides the dialog, without opening the caisse
            // or loading the menu.
            dialog.setVisible(true);
        }
    }

    /**
     * Listener of Valider: stores the typed fund and the opening data in the dialog's CaisseInfo,
     * opens it through DataLogicSales, then closes the dialog and builds the menu.
     */
    static class ValidateAction implements ActionListener {

        final JLabel price;
        final JDialog dialog;
        final OpenCaisseDialog owner;


        ValidateAction(OpenCaisseDialog owner, JLabel label, JDialog jDialog) {
            this.owner = owner;
            this.price = label;
            this.dialog = jDialog;

        }

        @Override
        public void actionPerformed(ActionEvent e) {

            // Text such as "12." parses as 12.0. The keypad only ever yields digits with at most
            // one point after a digit, so parseDouble always succeeds.
            this.owner.caisse.setFond_caisse(Double.parseDouble(this.price.getText().isEmpty() ? "0.0" : this.price.getText()));
            this.owner.caisse.setOuverte(true);
            this.owner.caisse.setDateOpen(new Date());
            // The opening user comes from the application's user view, not from this panel's own
            // user field.
            this.owner.caisse.setUser_open(this.owner.parent.m_appview.getAppUserView().getUser().getUserInfo());
            try {
                // On failure the dialog stays open with its amount, so Valider can be pressed
                // again after the error notice.
                this.owner.parent.dlSales.openCaisse(this.owner.caisse);
            } catch (BasicException ex) {
                Logger.getLogger(JPrincipalAppOld.class.getName()).log(Level.SEVERE, null, ex);
                new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Ouverture de la caisse impossible.", 3000, NPosition.CENTER);
                return;
            }
            // The dialog closes before loadMenu runs, and menu errors are only logged, which
            // leaves an empty menu.
            this.dialog.dispose();
            try {
                this.owner.parent.loadMenu();
            } catch (IOException | SQLException | BasicException ex) {
                Logger.getLogger(JPrincipalAppOld.class.getName()).log(Level.SEVERE, null, ex);
            }

        }
    }

    /**
     * Bottom row, middle key, at index 10 of actions. Leading zeros are kept, so "007" is later
     * read as 7.0.
     */
    static class ZeroKey implements ActionListener {

        final JLabel price;
        final OpenCaisseDialog owner;


        ZeroKey(OpenCaisseDialog owner, JLabel label) {
            this.owner = owner;
            this.price = label;

        }

        @Override
        public void actionPerformed(ActionEvent e) {

            this.price.setText(this.price.getText() + "0");

        }

    }

    /**
     * Third row, left key, at index 6. Like every digit key, it appends to the price text with no
     * length limit.
     */
    static class OneKey implements ActionListener {

        final JLabel price;
        final OpenCaisseDialog owner;


        OneKey(OpenCaisseDialog owner, JLabel label) {
            this.owner = owner;
            this.price = label;

        }

        @Override
        public void actionPerformed(ActionEvent e) {

            this.price.setText(this.price.getText() + "1");

        }
    }

    /**
     * Third row, middle key, at index 7.
     */
    static class TwoKey implements ActionListener {

        final JLabel price;
        final OpenCaisseDialog owner;


        TwoKey(OpenCaisseDialog owner, JLabel label) {
            this.owner = owner;
            this.price = label;

        }

        @Override
        public void actionPerformed(ActionEvent e) {

            this.price.setText(this.price.getText() + "2");

        }

    }

    /**
     * Third row, right key, at index 8.
     */
    static class ThreeKey implements ActionListener {

        final JLabel price;
        final OpenCaisseDialog owner;


        ThreeKey(OpenCaisseDialog owner, JLabel label) {
            this.owner = owner;
            this.price = label;

        }

        @Override
        public void actionPerformed(ActionEvent e) {

            this.price.setText(this.price.getText() + "3");

        }
    }

    /**
     * Second row, left key, at index 3.
     */
    static class FourKey implements ActionListener {

        final JLabel price;
        final OpenCaisseDialog owner;


        FourKey(OpenCaisseDialog owner, JLabel label) {
            this.owner = owner;
            this.price = label;

        }

        @Override
        public void actionPerformed(ActionEvent e) {

            this.price.setText(this.price.getText() + "4");

        }

    }

    /**
     * Second row, middle key, at index 4.
     */
    static class FiveKey implements ActionListener {

        final JLabel price;
        final OpenCaisseDialog owner;


        FiveKey(OpenCaisseDialog owner, JLabel label) {
            this.owner = owner;
            this.price = label;

        }

        @Override
        public void actionPerformed(ActionEvent e) {

            this.price.setText(this.price.getText() + "5");

        }
    }

    /**
     * Second row, right key, at index 5.
     */
    static class SixKey implements ActionListener {

        final JLabel price;
        final OpenCaisseDialog owner;


        SixKey(OpenCaisseDialog owner, JLabel label) {

            this.owner = owner;
            this.price = label;

        }

        @Override
        public void actionPerformed(ActionEvent e) {

            this.price.setText(this.price.getText() + "6");

        }
    }

    /**
     * Top-left key at index 0, so the first row of the keypad reads 7, 8, 9.
     */
    static class SevenKey implements ActionListener {

        final JLabel price;
        final OpenCaisseDialog owner;


        SevenKey(OpenCaisseDialog owner, JLabel label) {
            this.owner = owner;
            this.price = label;

        }

        @Override
        public void actionPerformed(ActionEvent e) {

            this.price.setText(this.price.getText() + "7");

        }
    }

    /**
     * Top row, middle key, at index 1.
     */
    static class EightKey implements ActionListener {

        final JLabel price;
        final OpenCaisseDialog owner;


        EightKey(OpenCaisseDialog owner, JLabel label) {
            this.owner = owner;
            this.price = label;

        }

        @Override
        public void actionPerformed(ActionEvent e) {

            this.price.setText(this.price.getText() + "8");

        }
    }

    /**
     * Top-right key, at index 2.
     */
    static class NineKey implements ActionListener {

        final JLabel price;
        final OpenCaisseDialog owner;


        NineKey(OpenCaisseDialog owner, JLabel label) {
            this.owner = owner;
            this.price = label;

        }

        @Override
        public void actionPerformed(ActionEvent e) {

            this.price.setText(this.price.getText() + "9");

        }
    }

    /**
     * Bottom-left key, at index 9.
     */
    static class PointKey implements ActionListener {

        final JLabel price;
        final OpenCaisseDialog owner;


        PointKey(OpenCaisseDialog owner, JLabel label) {
            this.owner = owner;
            this.price = label;

        }

        @Override
        public void actionPerformed(ActionEvent e) {

            // A point is added only after at least one character and only once. Pressing "." first
            // does nothing, and "5" then "." then "." gives "5.".
            if (this.price.getText().length() >= 1 && !this.price.getText().contains(".")) {
                this.price.setText(this.price.getText() + ".");
            }

        }
    }

    /**
     * Bottom-right key, at index 11.
     */
    static class EraseKey implements ActionListener {

        final JLabel price;
        final OpenCaisseDialog owner;


        EraseKey(OpenCaisseDialog owner, JLabel label) {
            this.owner = owner;
            this.price = label;

        }

        @Override
        public void actionPerformed(ActionEvent e) {

            // Removes the last character and does nothing on empty text. Keys only add or drop at
            // the end, so the first character stays a digit.
            if (this.price.getText().length() >= 1) {
                this.price.setText(this.price.getText().substring(0, this.price.getText().length() - 1));
            }

        }
    }
}
