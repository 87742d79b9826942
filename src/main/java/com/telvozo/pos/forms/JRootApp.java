/*
 * Loads settings from the properties file, opens a Session with them, then swaps its content
 * between a login screen with one button per user and the main panel for the chosen user. It also
 * serves the rest of the program as the AppView: settings, session, current user panel, inventory
 * location and a bean cache keyed by class name. closeAppView runs a backup and returns to the
 * login screen.
 */
package com.telvozo.pos.forms;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.config.JPanelConfigBack;
import com.telvozo.pos.ticket.UserInfo;
import com.telvozo.pos.util.FilerUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * La fenêtre racine : réglages, base, beans ; demande qui travaille puis montre JPrincipalAppOld.
 */
public class JRootApp extends JPanel implements AppView {

    /**
     * Stays empty when the properties file is missing, so every getProperty call falls back to its
     * default.
     */
    private final Properties m_props = new Properties();
    private final Session session;
    /**
     * Cache of created beans keyed by fully qualified class name, filled lazily by getBean.
     */
    private final Map<String, Object> beans = new HashMap<>();
    /**
     * Null while the login screen is shown; set once a user's panel has been built.
     */
    private JPrincipalAppOld m_principalapp;

    public JRootApp() throws IOException, BasicException {
        File file = FilerUtils.getInstance().getFileProperties();
        // A missing file is not an error: the session is then built from empty properties.
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                m_props.load(in);
            }
        }
        session = new Session(m_props);
        setLayout(new BorderLayout());
        showLogin();
    }

    public Session getSession() {
        return session;
    }

    /** Un bouton par utilisateur de la table people. */
    private void showLogin() {
        // Cleared first so getAppUserView returns null while nobody is logged in.
        m_principalapp = null;
        removeAll();
        JPanel users = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 20));
        try {
            List<UserInfo> people = session.list("SELECT id, name FROM people ORDER BY name", UserInfo.getSerializerRead());
            for (UserInfo user : people) {
                JButton button = new JButton(user.getName());
                button.setFont(new Font("Arial", Font.PLAIN, 20));
                button.setPreferredSize(new Dimension(220, 80));
                button.addActionListener(e -> showUser(user));
                users.add(button);
            }
        } catch (BasicException ex) {
            // If the user query fails, the error is logged and the title shows above an empty
            // button panel.
            Logger.getLogger(JRootApp.class.getName()).log(Level.SEVERE, null, ex);
        }
        JLabel title = new JLabel("Qui travaille ?", JLabel.CENTER);
        title.setFont(new Font("Arial", Font.BOLD, 24));
        add(title, BorderLayout.NORTH);
        add(users, BorderLayout.CENTER);
        revalidate();
        repaint();
    }

    private void showUser(UserInfo user) {
        try {
            m_principalapp = new JPrincipalAppOld(this, new AppUser(user.getId(), user.getName()));
            removeAll();
            add(m_principalapp, BorderLayout.CENTER);
            revalidate();
            repaint();
        } catch (Exception ex) {
            Logger.getLogger(JRootApp.class.getName()).log(Level.SEVERE, null, ex);
            // Any failure while building the user's panel leads back to a freshly built login
            // screen.
            showLogin();
        }
    }

    @Override
    public Properties getProperties() {
        return m_props;
    }

    /** Une instance par nom de classe : un DAO reçoit la Session, un écran est initialisé avec init(this). */
    @Override
    public Object getBean(String className) throws BeanFactoryException {
        Object bean = beans.get(className);
        if (bean == null) {
            try {
                Class<?> c = Class.forName(className);
                // A factory class is created with its no-argument constructor and initialised with
                // this view; the object it returns is cached, not the factory itself.
                if (BeanFactoryApp.class.isAssignableFrom(c)) {
                    BeanFactoryApp factory = (BeanFactoryApp) c.getConstructor().newInstance();
                    factory.init(this);
                    bean = factory.getBean();
                } else {
                    // Any other class needs a public constructor taking a Session; a missing
                    // constructor or a failed instantiation becomes a BeanFactoryException.
                    bean = c.getConstructor(Session.class).newInstance(session);
                }
            } catch (ReflectiveOperationException e) {
                throw new BeanFactoryException(e);
            }
            beans.put(className, bean);
        }
        return bean;
    }

    @Override
    public String getInventoryLocation() {
        // Defaults to "0" when machine.location is not set.
        return m_props.getProperty("machine.location", "0");
    }

    @Override
    public AppUserView getAppUserView() {
        return m_principalapp;
    }

    @Override
    public void closeAppView() {
        // The backup runs before the login screen replaces the user's panel.
        JPanelConfigBack.autoBackup(this);
        showLogin();
    }
}
