/*
 * Manages the dining-room tables. activate loads the list from dlSales, and loadTables rebuilds
 * one tile per entry. Clicking a tile opens a modal dialog whose Validate and Delete buttons
 * change that same TableInfo object and the panel's shared list. Added and edited tables live only
 * in the `tables` list until Save writes every entry through dlSales.saveTable. init must run
 * before activate, because dlSales is only fetched in init.
 */
package com.telvozo.pos.sales;

import com.telvozo.basic.BasicException;
import com.telvozo.beans.JFlowPanel;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.BeanFactoryApp;
import com.telvozo.pos.forms.BeanFactoryException;
import com.telvozo.pos.forms.JPanelView;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.ticket.TableInfo;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Les tables de la salle : une tuile par table (numéro, personnes) ; un clic ouvre le dialogue qui
 * la modifie ou la supprime. "Ajouter" crée une table, "Enregistrer" stocke les nouvelles et les
 * modifiées.
 */
public class JPanelTable extends JPanel implements JPanelView, BeanFactoryApp {

    /**
     * Set in init and used by activate, saveTables and DeleteAction; it is package-private so the
     * nested DeleteAction can reach it through the panel.
     */
    DataLogicSales dlSales;
    /**
     * Every tile is built from this list. It stays empty until activate replaces it, so the panel
     * shows no tiles before the first activation.
     */
    List<TableInfo> tables = new ArrayList<>();
    private final JFlowPanel panelTables = new JFlowPanel();

    public JPanelTable() {
        setLayout(new BorderLayout());
        add(new JScrollPane(panelTables), BorderLayout.CENTER);
        JButton btnAdd = new JButton("Ajouter");
        // The no-argument TableInfo keeps id -1 with number and persons at 0, so the new tile
        // reads "0" and "0 P"; nothing is stored until Save.
        btnAdd.addActionListener(e -> {
            tables.add(new TableInfo());
            loadTables();
        });
        JButton btnSave = new JButton("Enregistrer");
        btnSave.addActionListener(e -> saveTables());
        JPanel buttons = new JPanel();
        buttons.add(btnAdd);
        buttons.add(btnSave);
        add(buttons, BorderLayout.SOUTH);
    }

    @Override
    public void init(AppView app) throws BeanFactoryException {
        dlSales = (DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales");
    }

    @Override
    public void activate() throws BasicException {
        // Replaces the whole list, so any additions or edits that were not saved before this
        // activation are dropped.
        tables = dlSales.getTables();
        loadTables();
    }

    /** Refait les tuiles d'après la liste des tables. */
    void loadTables() {
        // Old tiles must go first, or each rebuild would append a second copy of every tile.
        panelTables.removeAll();
        for (TableInfo table : tables) {
            JButton tile = new JButton();
            tile.setLayout(new BorderLayout());
            tile.setPreferredSize(new Dimension(120, 90));
            // The two labels are handed to the tile's listener so that Validate can rewrite their
            // text in place without a full rebuild.
            JLabel labelNumero = new JLabel(String.valueOf(table.getNumber()), SwingConstants.CENTER);
            labelNumero.setFont(labelNumero.getFont().deriveFont(Font.BOLD, 24f));
            JLabel labelPersonne = new JLabel(table.getNumber_person() + " P", SwingConstants.CENTER);
            tile.add(labelNumero, BorderLayout.CENTER);
            tile.add(labelPersonne, BorderLayout.SOUTH);
            // Each listener is bound to this exact TableInfo object, so edits made in the dialog
            // change the entry held in `tables`.
            tile.addActionListener(new DeleteListener(this, table, labelNumero, labelPersonne));
            panelTables.add(tile);
        }
        // After removeAll and add, revalidate recomputes the flow layout and repaint redraws it;
        // without them the old tiles can stay visible.
        panelTables.revalidate();
        panelTables.repaint();
    }

    private void saveTables() {
        try {
            // Writes every table in list order, new and unchanged alike. The first BasicException
            // ends the loop, so tables before it are written and the rest are not, and only the
            // error notice is shown.
            for (TableInfo table : tables) {
                dlSales.saveTable(table);
            }
            new NotifyWindow(new JFrame(), NotifyType.SUCCESS_NOTIFICATION, "Tables enregistrées.", 1500, NPosition.CENTER);
        } catch (BasicException ex) {
            Logger.getLogger(JPanelTable.class.getName()).log(Level.SEVERE, null, ex);
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Enregistrement impossible.", 1500, NPosition.CENTER);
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

    /**
     * Always allows leaving the panel, even when list changes have not been saved.
     */
    @Override
    public boolean deactivate() {
        return true;
    }

    @Override
    public String getTitle() {
        return "Tables";
    }

    /** Le clic sur une tuile : le dialogue numéro, personnes, "Valider" (ValidateAction) et "Supprimer" (DeleteAction). */
    static class DeleteListener implements ActionListener {
        /**
         * All four fields are read by ValidateAction and DeleteAction, which receive this listener
         * rather than the values themselves.
         */
        final JPanelTable panel;
        final TableInfo table;
        final JLabel labelNumero;
        final JLabel labelPersonne;

        DeleteListener(JPanelTable panel, TableInfo table, JLabel labelNumero, JLabel labelPersonne) {
            this.panel = panel;
            this.table = table;
            this.labelNumero = labelNumero;
            this.labelPersonne = labelPersonne;
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            // APPLICATION_MODAL makes setVisible block until the dialog is disposed, so this
            // method returns only after Validate, Delete or the window's close box ends it.
            JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(panel), "Table", Dialog.ModalityType.APPLICATION_MODAL);
            // Both fields start from the table's current values; 6 is the column width of the text
            // field.
            JTextField textNumber = new JTextField(String.valueOf(table.getNumber()), 6);
            JTextField textPerso = new JTextField(String.valueOf(table.getNumber_person()), 6);
            JButton btnDelete = new JButton("Supprimer");
            btnDelete.addActionListener(new DeleteAction(this, dialog));
            JButton btnValidate = new JButton("Valider");
            btnValidate.addActionListener(new ValidateAction(this, textNumber, textPerso, dialog));
            // Zero rows with two columns lets the grid grow as needed, giving three rows: number,
            // persons, then the Delete and Validate buttons side by side.
            JPanel form = new JPanel(new GridLayout(0, 2, 5, 5));
            form.add(new JLabel("Numéro"));
            form.add(textNumber);
            form.add(new JLabel("Personnes"));
            form.add(textPerso);
            form.add(btnDelete);
            form.add(btnValidate);
            dialog.add(form);
            dialog.pack();
            dialog.setLocationRelativeTo(panel);
            dialog.setVisible(true);
        }
    }

    /**
     * Applies the table number and person count typed in the dialog, then closes it.
     */
    static class ValidateAction implements ActionListener {
        private final JPanelTable.DeleteListener deleteListener;
        private final JTextField textNumber;
        private final JTextField textPerso;
        private final JDialog dialog;

        ValidateAction(JPanelTable.DeleteListener deleteListener, JTextField textNumber, JTextField textPerso, JDialog dialog) {
            this.deleteListener = deleteListener;
            this.textNumber = textNumber;
            this.textPerso = textPerso;
            this.dialog = dialog;
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            try {
                // Integer.parseInt rejects empty text, surrounding spaces and decimals such as
                // "4.5", so any of these leads to the error notice and the return below, which
                // leaves the dialog open.
                deleteListener.table.setNumber(Integer.parseInt(textNumber.getText()));
                deleteListener.table.setNumber_person(Integer.parseInt(textPerso.getText()));
            } catch (NumberFormatException e) {
                new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Saisissez des nombres.", 1500, NPosition.CENTER);
                return;
            }

            // The tile is updated in place from the typed text, so "4" shows as "4 P"; no rebuild
            // is needed because the tile object is unchanged.
            deleteListener.labelPersonne.setText(textPerso.getText() + " P");
            deleteListener.labelNumero.setText(textNumber.getText());
            // Disposing ends the modal wait in DeleteListener.actionPerformed.
            dialog.dispose();
        }
    }

    static class DeleteAction implements ActionListener {
        private final JPanelTable.DeleteListener deleteListener;
        private final JDialog dialog;

        DeleteAction(JPanelTable.DeleteListener deleteListener, JDialog dialog) {
            this.deleteListener = deleteListener;
            this.dialog = dialog;
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            // only tables already stored have an id other than -1
            if (deleteListener.table.getId() != -1) {
                try {
                    // The stored row is deleted first; if that fails, the return keeps the table
                    // in the list and the dialog open.
                    deleteListener.panel.dlSales.deleteTable(deleteListener.table.getId());
                } catch (BasicException ex) {
                    Logger.getLogger(JPanelTable.class.getName()).log(Level.SEVERE, null, ex);
                    new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Suppression impossible.", 1500, NPosition.CENTER);
                    return;
                }
            }


            // TableInfo does not override equals, so remove matches this exact object. The tiles
            // are then rebuilt so the deleted one disappears.
            deleteListener.panel.tables.remove(deleteListener.table);
            deleteListener.panel.loadTables();
            this.dialog.dispose();
            new NotifyWindow(new JFrame(), NotifyType.SUCCESS_NOTIFICATION, "Table supprimé.", 1500, NPosition.CENTER);
        }
    }
}
