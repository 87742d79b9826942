package com.telvozo.pos.forms;

import java.util.Properties;

/**
 * La vue principale de l'application, telle que la voient les écrans.
 */
public interface AppView {

    Properties getProperties();

    Object getBean(String className) throws BeanFactoryException;

    String getInventoryLocation();

    AppUserView getAppUserView();

    void closeAppView();
}
