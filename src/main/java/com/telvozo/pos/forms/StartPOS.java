package com.telvozo.pos.forms;

/**
 * Démarrage de la caisse.
 */
public class StartPOS {

    /** Troisième partie de la clé de signature : elle n'est pas livrée avec le code. */
    public static String pathto = "";
}
