package com.telvozo.dao;

import com.telvozo.data.loader.Session;

/**
 * Accès aux données du système (aucune requête n'en est encore appelée).
 */
public class DataLogicSystem {

    protected final Session s;

    public DataLogicSystem(Session s) {
        this.s = s;
    }
}
