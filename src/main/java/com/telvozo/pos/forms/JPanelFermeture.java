/*
 * Shows a summary of the current till session and, when the user confirms, closes the session,
 * prints the closing reports and leaves the view. init looks up the data beans and builds a logout
 * action. activate may start an inactivity timer that runs that action, then calls load. load
 * reads the open till by AppLocal.token, marks it closed in memory (not open, close date, closing
 * user) and loads its payments since the opening date. It then rebuilds the scrolled list of
 * revenue, tax, payment, employee and float rows. The Valider button handler reuses the caisse and
 * m_PaymentsCaisse fields that load set, so load must have run before the button is pressed.
 */
package com.telvozo.pos.forms;

import com.telvozo.basic.BasicException;
import com.telvozo.beans.JFlowPanel;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.dao.DataLogicStats;
import com.telvozo.dao.DataLogicSystem;
import com.telvozo.data.gui.CustomJButton;
import com.telvozo.format.Formats;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.panels.PaymentsModel;
import com.telvozo.pos.printer.Decreaser;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.ticket.CaisseInfo;
import com.telvozo.pos.ticket.MarqueNFC;
import com.telvozo.pos.ticket.PaymentLine;
import com.telvozo.pos.ticket.TaxLineInfo;
import com.telvozo.pos.ticket.TaxeLine;
import com.telvozo.pos.ticket.UserCaisseInfo;
import com.telvozo.pos.util.Event;
import com.telvozo.pos.util.InactivityListener;
import com.telvozo.pos.util.Journal;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.TextAttribute;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * Works as an application view through JPanelView (activate, deactivate, getTitle, getComponent)
 * and is created and initialised through BeanFactoryApp (init, getBean).
 */
public class JPanelFermeture extends JPanel implements JPanelView, BeanFactoryApp {
     protected AppView m_App;
     protected DataLogicSystem dlSystem;
    private Action logout;

    private InactivityListener listener;
    /**
     * Holds milliseconds after activate converts it, and zero means no inactivity listener is
     * started. It keeps its value between activations, because activate only rewrites it when
     * till.autoLogoff is "true".
     */
    private Integer delay = 0;
    private DataLogicSales dlSales;
    /**
     * Set by load, then passed to printSummary in the Valider handler.
     */
    private PaymentsModel m_PaymentsCaisse;
    /**
     * Set by load and changed there in memory; the Valider handler closes and prints this same
     * object.
     */
    private CaisseInfo caisse;
    private SimpleDateFormat dateFormatterFull;
    private JLabel openByLabel;
    private JLabel dateLabel;
    private JPanel caPanel;
    private JLabel titleCA;
    private JLabel valCA;
    private JLabel titleTVA;
    private JLabel valTVA;
    private JPanel tvaPanel;
    private JLabel paymentLabel;
    private JLabel employeLabel;
    private JPanel fondPanel;
    private JLabel fondTitelLabel;
    private JLabel fondvalLabel;
    private CustomJButton valider;
    private JFlowPanel panelClose;
    JScrollPane scroll;
    private DataLogicStats dlStats;

    /**
     * initComponents runs first: it sets the BorderLayout and puts the button at PAGE_END, so the
     * scroll pane goes into CENTER above it.
     */
    public JPanelFermeture() {

        initComponents();
        panelClose = new JFlowPanel();
        scroll = new JScrollPane(panelClose);
        // Rows take the screen width as their preferred width, so only vertical scrolling is
        // offered.
        scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scroll.getVerticalScrollBar().setPreferredSize(new java.awt.Dimension(25, 35));
        panelClose.setAlignmentY(JLabel.CENTER_ALIGNMENT);
        add(scroll, BorderLayout.CENTER);
    }

    @Override
    public void init(AppView app) throws BeanFactoryException {
        this.m_App = app;
        dlSystem = (DataLogicSystem) m_App.getBean("com.telvozo.dao.DataLogicSystem");
        dlSales = (DataLogicSales) m_App.getBean("com.telvozo.dao.DataLogicSales");
        dlStats = (DataLogicStats) m_App.getBean("com.telvozo.dao.DataLogicStats");
        dateFormatterFull = new SimpleDateFormat("dd/MM/yyyy - HH:mm");
        logout = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                m_App.closeAppView();
            }
        };
    }

    @Override
    public Object getBean() {
        return this;
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    // Methode de JPanelView
    @Override
    public void activate() throws BasicException {

        // The property must be exactly the string "true"; any other value, or no value, leaves
        // delay unchanged.
        String autoLogoff = m_App.getProperties().getProperty("till.autoLogoff");
        if (autoLogoff != null && autoLogoff.equals("true")) {
            try {
                // till.autotimer is read in seconds, so 60 becomes 60000 ms below. A missing
                // property makes parseInt throw NumberFormatException, which, like non-numeric
                // text, gives 0.
                delay = Integer.parseInt(m_App.getProperties().getProperty("till.autotimer"));
            } catch (NumberFormatException e) {
                delay = 0;
            }
            delay = delay * 1000;
        }

        // A new listener is built and started on every activation with a non-zero delay;
        // deactivate stops the latest one.
        if (delay != 0) {
            listener = new InactivityListener(logout, delay);
            listener.start();
        }

        load();
    }

    @Override
    public boolean deactivate() {
        if (listener != null) {
            listener.stop();
        }
        return true;
    }

    public void load() {

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int width = (int) screenSize.getWidth();
        // Clears earlier rows so that calling load again does not duplicate them.
        panelClose.removeAll();
        
        try {
            // On failure a 1.5 second error notice is shown and the panel stays empty. The caisse
            // field then keeps its previous value, which is null on the first load.
            caisse = dlSales.getCaisse(AppLocal.token);
        } catch (BasicException ex) {
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "une erreur est servenu.", 1500, NPosition.CENTER);
            return;
        }
        
        // set fields
        caisse.setOuverte(false);
        caisse.setDateClose(new Date());
        caisse.setUser_close(m_App.getAppUserView().getUser().getUserInfo());
        
        // caisse recap
        try {
            // Session figures are gathered from the till's opening date onward.
            m_PaymentsCaisse = PaymentsModel.loadBydateOpen(m_App, caisse.getDateOpen());
        } catch (BasicException ex) {
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "une erreur est servenu.", 1500, NPosition.CENTER);
            return;
        }

        // openby
        openByLabel = new JLabel();
        openByLabel.setHorizontalAlignment(JLabel.CENTER);
        openByLabel.setFont(new java.awt.Font("Arial", Font.BOLD, 20)); // NOI18N
        openByLabel.setText("Ouverture par " + caisse.getUser_open().getName());
        openByLabel.setPreferredSize(new Dimension(width, 50));
        panelClose.add(openByLabel);

        // date
        dateLabel = new JLabel();
        dateLabel.setHorizontalAlignment(JLabel.CENTER);
        dateLabel.setFont(new Font("Arial", Font.PLAIN, 20)); // NOI18N
        dateLabel.setText("Le " + dateFormatterFull.format(caisse.getDateOpen()));
        dateLabel.setPreferredSize(new Dimension(width, 30));
        panelClose.add(dateLabel);

        // Each summary row is a one-row GridLayout with two equal cells: a right-aligned blue
        // title and a left-aligned value. The runs of spaces keep the two texts apart across the
        // middle.
        caPanel = new JPanel();
        caPanel.setLayout(new GridLayout());
        caPanel.setPreferredSize(new Dimension(width, 30));
        titleCA = new JLabel();
        titleCA.setHorizontalAlignment(JLabel.RIGHT);
        titleCA.setText("CA total:      ");
        titleCA.setForeground(new Color(52, 152, 219));

        valCA = new JLabel();
        valCA.setHorizontalAlignment(JLabel.LEFT);
        valCA.setText("      " + m_PaymentsCaisse.printPaymentsTotal());

        caPanel.add(titleCA);
        caPanel.add(valCA);
        panelClose.add(caPanel);

        // tvap
        tvaPanel = new JPanel();
        tvaPanel.setLayout(new GridLayout());
        tvaPanel.setPreferredSize(new Dimension(width, 30));
        titleTVA = new JLabel();
        titleTVA.setHorizontalAlignment(JLabel.RIGHT);
        titleTVA.setText("TVA à reverser:      ");
        titleTVA.setForeground(new Color(52, 152, 219));
        // Left without text here, because the total is only known after the loop below fills it
        // in.
        valTVA = new JLabel();
        valTVA.setHorizontalAlignment(JLabel.LEFT);
        tvaPanel.add(titleTVA);
        tvaPanel.add(valTVA);
        panelClose.add(tvaPanel);

        // Adds up getAmount of every tax line. For example, lines of 2.00 and 5.50 give 7.50,
        // formatted through Formats.CURRENCY. With no tax lines the total shows as zero.
        double totalTax = 0.0;

        for (TaxLineInfo saleLine : m_PaymentsCaisse.getSaleLines()) {
            JPanel panelTVA = new JPanel();
            panelTVA.setLayout(new GridLayout());
            panelTVA.setPreferredSize(new Dimension(width, 30)); // NOI18N
            JLabel labelTitleTVA = new JLabel();
            labelTitleTVA.setHorizontalAlignment(JLabel.RIGHT);
            labelTitleTVA.setForeground(new Color(52, 152, 219));
            JLabel labelvalTVA = new JLabel();
            labelvalTVA.setHorizontalAlignment(JLabel.LEFT);
            labelTitleTVA.setText("TVA " + saleLine.getName() + ":       ");
            labelvalTVA.setText("      " + saleLine.printAmount());
            panelTVA.add(labelTitleTVA);
            panelTVA.add(labelvalTVA);
            panelClose.add(panelTVA);
            totalTax += saleLine.getAmount();
        }
        valTVA.setText("      " + Formats.CURRENCY.formatValue(totalTax));

        // Payment
        paymentLabel = new JLabel();
        paymentLabel.setHorizontalAlignment(JLabel.CENTER);
        paymentLabel.setFont(new Font("Arial", Font.PLAIN, 20)); // NOI18N
        Font fontPayment = paymentLabel.getFont();
        // The attribute map is filled with an underline flag and a new font is derived from it;
        // the raw Map type accepts the TextAttribute keys without generics.
        Map attributesPayment = fontPayment.getAttributes();
        attributesPayment.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        paymentLabel.setFont(fontPayment.deriveFont(attributesPayment));
        paymentLabel.setText("CA par mode de paiement");
        paymentLabel.setPreferredSize(new Dimension(width, 30));
        panelClose.add(paymentLabel);

        // One row per payment type, using the type and value strings that PaymentsModel already
        // formats.
        for (PaymentsModel.PaymentsLine paymentLine : m_PaymentsCaisse.getPaymentLines()) {
            JPanel panelPayment = new JPanel();
            panelPayment.setLayout(new GridLayout());
            panelPayment.setPreferredSize(new Dimension(width, 30)); // NOI18N
            JLabel labelTitlePayment = new JLabel();
            labelTitlePayment.setForeground(new Color(52, 152, 219));
            labelTitlePayment.setHorizontalAlignment(JLabel.RIGHT);
            JLabel labelPayment = new JLabel();
            labelPayment.setHorizontalAlignment(JLabel.LEFT);
            labelTitlePayment.setText(paymentLine.printType() + ":      ");
            labelPayment.setText("      " + paymentLine.printValue());
            panelPayment.add(labelTitlePayment);
            panelPayment.add(labelPayment);
            panelClose.add(panelPayment);
        }

        // Employe
        employeLabel = new JLabel();
        employeLabel.setFont(new Font("Arial", Font.PLAIN, 20)); // NOI18N
        employeLabel.setText("CA par employé");
        Font font = employeLabel.getFont();
        Map attributes = font.getAttributes();
        attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        employeLabel.setFont(font.deriveFont(attributes));
        employeLabel.setHorizontalAlignment(JLabel.CENTER);
        employeLabel.setPreferredSize(new Dimension(width, 30));
        panelClose.add(employeLabel);

        // One row per user who has sales in the session, showing that user's formatted total.
        for (UserCaisseInfo user : m_PaymentsCaisse.getM_users()) {
            JPanel panelEmploye = new JPanel();
            panelEmploye.setLayout(new GridLayout());
            panelEmploye.setPreferredSize(new Dimension(width, 30)); // NOI18N
            JLabel labelTitleEmploye = new JLabel();
            labelTitleEmploye.setForeground(new Color(52, 152, 219));
            labelTitleEmploye.setHorizontalAlignment(JLabel.RIGHT);
            JLabel labelEmploye = new JLabel();
            labelEmploye.setHorizontalAlignment(JLabel.LEFT);
            labelTitleEmploye.setText(user.getName() + ":      ");
            labelEmploye.setText("      " + user.printTotal());
            panelEmploye.add(labelTitleEmploye);
            panelEmploye.add(labelEmploye);
            panelClose.add(panelEmploye);
        }

        // fond de caisse
        fondPanel = new JPanel();
        fondPanel.setLayout(new GridLayout());
        fondPanel.setPreferredSize(new Dimension(width, 30));
        fondTitelLabel = new JLabel();
        fondTitelLabel.setHorizontalAlignment(JLabel.RIGHT);
        // HTML text lets the title wrap onto two lines inside its single grid cell.
        fondTitelLabel.setText("<html>Fond de caisse    <br>à la fermeture:     <br></html>");
        fondvalLabel = new JLabel();
        fondvalLabel.setHorizontalAlignment(JLabel.LEFT);
        // The float shown comes from the till record itself, not from the payments model.
        fondvalLabel.setText("      " + caisse.printFondCaisse());
        fondPanel.add(fondTitelLabel);
        fondPanel.add(fondvalLabel);
        panelClose.add(fondPanel);

        // Rows are added after the panel may already be visible, so layout and painting must be
        // refreshed.
        panelClose.revalidate();
        panelClose.repaint();
    }

    @Override
    public String getTitle() {

        return "Fermeture de la caisse";
    }


    private JButton jValider;

    /**
     * Builds only the confirm button. The scrolling content is created in the constructor and
     * filled by load.
     */
    private void initComponents() {

        jValider = new JButton();

        setLayout(new BorderLayout());

        jValider.setBackground(new Color(101, 198, 187));
        jValider.setText("Valider Fermeture");
        jValider.setBorderPainted(false);
        jValider.setFocusPainted(false);
        jValider.setPreferredSize(new Dimension(73, 30));
        jValider.setRequestFocusEnabled(false);
        jValider.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {

                jValiderActionPerformed(evt);
            }
        });
        add(jValider, BorderLayout.PAGE_END);
    }

    /**
     * Reads every figure for the close report from dlSales before the till is closed, then
     * journals the event, closes the till and prints. A BasicException or IOException at any step
     * stops the remaining steps, logs the error and shows a 3 second notice.
     */
    private void jValiderActionPerformed(ActionEvent evt) {

        try {
            MarqueNFC marqueNF = dlSales.getMarqueNF();
            List<TaxeLine> allTaxes = new ArrayList<>();
            allTaxes.clear();
            double caNet = dlSales.getCA();
            List<UserCaisseInfo> users = dlSales.getCAbyUser();
            List<PaymentLine> payments = dlSales.loadPayment();
            // Taxes from two queries are merged into one list for the close report.
            allTaxes.addAll(dlSales.getTaxeByDate());
            allTaxes.addAll(dlSales.getTaxeDiversByDate());
            double caCanceled = dlSales.getCACanceled();
            Integer m_iSales = dlSales.getNbOrder();
            PrinterHelper printer;
            // Records the event with the current user's id and the current time in milliseconds.
            Journal.writeToJET(new Event(170, "Traitement de fond de caisse", m_App.getAppUserView().getUser().getId(), "fon de caisse", new Date().getTime(), "")); // add des evenents de caisse

            // fermeture caisse
            dlSales.closeCaisseWithoutCloture(caisse, null, "j", null, m_App.getAppUserView().getUser().getId());

            // print recap
            printer = new PrinterHelper();
            // The payment summary prints first, then a new PrinterHelper prints the detailed close
            // report from the figures gathered above.
            printer.printSummary(m_PaymentsCaisse, caisse);
            printer = new PrinterHelper();
            Decreaser.getInstance(dlSales, "", "Rapport fermeture", 0);
            printer.printCloseCaisse(m_iSales,caNet,caCanceled,0.0,payments,allTaxes,users,caisse, marqueNF);
            // These statistics and ticket queries cover the span from the opening date to the
            // close date that load set.
            dlStats.getRankCategories(caisse.getDateOpen(), caisse.getDateClose());
            dlStats.loadSatisticByHour(caisse.getDateOpen(), caisse.getDateClose());
            printer = new PrinterHelper();
            dlSales.loadAllTicket(caisse.getDateOpen(), caisse.getDateClose());

        } catch (BasicException | IOException ex) {
            Logger.getLogger(JPanelFermeture.class.getName()).log(Level.SEVERE, null, ex);
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Fermeture de la caisse impossible.", 3000, NPosition.CENTER);
        }

        // Sits outside the try, so the view closes whether or not closing and printing succeeded.
        m_App.closeAppView();

    }
}
