package com.telvozo.data.loader;

import com.telvozo.basic.BasicException;

/**
 * Lecture des colonnes d'une ligne (colonnes numérotées à partir de 1, NULL donne null).
 */
public interface DataRead {

    Integer getInt(int columnIndex) throws BasicException;

    String getString(int columnIndex) throws BasicException;

    Double getDouble(int columnIndex) throws BasicException;

    Boolean getBoolean(int columnIndex) throws BasicException;

    java.util.Date getTimestamp(int columnIndex) throws BasicException;
}
