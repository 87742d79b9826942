package com.telvozo.basic;

/**
 * Erreur levée par la couche de données et les beans de l'application.
 */
public class BasicException extends Exception {

    public BasicException(String message) {
        super(message);
    }

    public BasicException(String message, Throwable cause) {
        super(message, cause);
    }

    public BasicException(Throwable cause) {
        super(cause);
    }
}
