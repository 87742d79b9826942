/*
 * Holds one row of queued-document data as six JavaFX properties and exposes their current values
 * through plain getters. The values are fixed at construction, because the fields are final and no
 * setters or property accessors are declared.
 */
package com.telvozo.pos.printer;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * La Vue QueuedDocView, une classe Model ou Data Transferer Object,
 */
public class QueuedDocView {

    private final SimpleIntegerProperty numOrder;
    private final SimpleIntegerProperty commandNum;
    private final SimpleStringProperty dateOrder;
    private final SimpleStringProperty hourOrder;
    private final SimpleStringProperty typeOrder;
    private final SimpleStringProperty printer;

    /**
     * numOrder and commandNum are unboxed into int properties, so passing null for either throws
     * NullPointerException. The string values may be null.
     */
    public QueuedDocView(Integer numOrder, Integer commandNum, String dateOrder, String hourOrder, String typeOrder, String printer) {
        this.numOrder = new SimpleIntegerProperty(numOrder);
        this.commandNum = new SimpleIntegerProperty(commandNum);
        this.dateOrder = new SimpleStringProperty(dateOrder);
        this.hourOrder = new SimpleStringProperty(hourOrder);
        this.typeOrder = new SimpleStringProperty(typeOrder);
        this.printer = new SimpleStringProperty(printer);
    }

    /**
     * Returns the stored int boxed back into an Integer, so the result is never null.
     */
    public Integer getNumOrder() {
        return numOrder.get();
    }

    public String getTypeOrder() {
        return typeOrder.get();
    }

    public String getPrinter() {
        return printer.get();
    }

    public String getHourOrder() {
        return hourOrder.get();
    }

    public String getDateOrder() {
        return dateOrder.get();
    }

    public Integer getCommandNum() {
        return commandNum.get();
    }

}
