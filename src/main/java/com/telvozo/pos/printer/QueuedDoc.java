/*
 * Holds one document's byte content together with its target printer and descriptive data. Every
 * field except printed is fixed at construction, and each instance draws a unique id from a shared
 * counter.
 */
package com.telvozo.pos.printer;

import com.telvozo.pos.ticket.PrinterInfo;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Un document dont l'impression a échoué, gardé dans AppVarUtils.QUEUE pour être renvoyé.
 */
public class QueuedDoc {

    /**
     * Shared by all instances; incrementAndGet is atomic, so ids stay unique even when documents
     * are created on different threads.
     */
    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    /**
     * The first document gets 1, the next 2, and so on for the life of the process.
     */
    private final Integer id = SEQUENCE.incrementAndGet();
    private final List<Integer> content;
    private final PrinterInfo printer;
    private final String typeDoc;
    /**
     * The only mutable state, changed through setPrinted.
     */
    private Boolean printed;
    private final int numDoc;
    private final Date date;
    private final String idDocument;

    public QueuedDoc(List<Integer> content, PrinterInfo printer, String typeDoc, Boolean printed, int numDoc, Date date, String idDocument) {
        // The list is kept as passed in, not copied.
        this.content = content;
        this.printer = printer;
        this.typeDoc = typeDoc;
        this.printed = printed;
        this.numDoc = numDoc;
        this.date = date;
        this.idDocument = idDocument;
    }

    public Integer getId() {
        return id;
    }

    public List<Integer> getContent() {
        return content;
    }

    public PrinterInfo getPrinter() {
        return printer;
    }

    public String getTypeDoc() {
        return typeDoc;
    }

    public Boolean getPrinted() {
        return printed;
    }

    public void setPrinted(Boolean printed) {
        this.printed = printed;
    }

    public int getNumDoc() {
        return numDoc;
    }

    public Date getDate() {
        return date;
    }

    public String getIdDocument() {
        return idDocument;
    }
}
