package com.telvozo.pos.forms;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.printer.BackupDialogue;
import com.telvozo.pos.printer.PrinterErrorsDialogue;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * L'espace de l'utilisateur : le menu des écrans à gauche, l'écran choisi à droite. Sans caisse
 * ouverte sur ce poste, le dialogue d'ouverture (JPrincipalAppOld$4) passe d'abord.
 */
public class JPrincipalAppOld extends JPanel implements AppUserView {

    final AppView m_appview;
    final DataLogicSales dlSales;
    private final AppUser m_appuser;
    private final JPanel menu = new JPanel(new GridLayout(0, 1, 0, 5));
    private final CardLayout cards = new CardLayout();
    private final JPanel content = new JPanel(cards);
    private final JLabel title = new JLabel(" ", JLabel.CENTER);
    private JPanelView current;

    /** Une entrée du menu qui n'est pas un écran. */
    interface MenuAction {
        void run() throws Exception;
    }

    public JPrincipalAppOld(AppView appview, AppUser user) throws IOException, SQLException, BasicException {
        m_appview = appview;
        m_appuser = user;
        dlSales = (DataLogicSales) m_appview.getBean("com.telvozo.dao.DataLogicSales");

        setLayout(new BorderLayout());
        JPanel west = new JPanel(new BorderLayout());
        west.setPreferredSize(new Dimension(220, 0));
        west.add(menu, BorderLayout.NORTH);
        add(west, BorderLayout.WEST);
        title.setFont(new Font("Arial", Font.BOLD, 20));
        JPanel center = new JPanel(new BorderLayout());
        center.add(title, BorderLayout.NORTH);
        center.add(content, BorderLayout.CENTER);
        add(center, BorderLayout.CENTER);

        if (dlSales.getCaisse(AppLocal.token) == null) {
            SwingUtilities.invokeLater(new JPrincipalAppOld$4(this));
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
        menu.removeAll();
        addMenu("Impressions en échec", () -> PrinterErrorsDialogue.showMessage(this, m_appview));
        addMenu("Commandes en attente", "com.telvozo.pos.sales.JPanelOrderSuivi");
        addMenu("Plan de table", "com.telvozo.pos.sales.JPanelPlanTable");
        addMenu("Tables", "com.telvozo.pos.sales.JPanelTable");
        addMenu("Stock", "com.telvozo.pos.sales.panelStock");
        addMenu("Historique du stock", "com.telvozo.pos.sales.JPanelStockHistory");
        addMenu("Statistiques", "com.telvozo.pos.statistic.JPanelStats");
        addMenu("Sauvegarde", () -> BackupDialogue.showMessage(this, m_appview));
        addMenu("Tablette", () -> com.telvozo.controllers.tabletto.TablettoController.open(m_appview, m_appuser));
        addMenu("Fermeture de la caisse", "com.telvozo.pos.forms.JPanelFermeture");
        menu.revalidate();
        menu.repaint();
    }

    private void addMenu(String label, String viewClass) {
        addMenu(label, () -> showView(viewClass));
    }

    private void addMenu(String label, MenuAction action) {
        JButton button = new JButton(label);
        button.setFont(new Font("Arial", Font.PLAIN, 16));
        button.setPreferredSize(new Dimension(200, 50));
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
        JPanelView view = (JPanelView) m_appview.getBean(viewClass);
        if (view == current || (current != null && !current.deactivate())) {
            return;
        }
        view.activate();
        if (view.getComponent().getParent() != content) {
            content.add(view.getComponent(), viewClass);
        }
        cards.show(content, viewClass);
        title.setText(view.getTitle());
        current = view;
    }
}
