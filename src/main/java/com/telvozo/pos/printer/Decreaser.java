/*
 * Holds one pending print bookkeeping step in the static INSTANCE. execute updates the document's
 * print count through DataLogicSales according to its type, or records a duplicata. addToQueue
 * instead stores the print content as a QueuedDoc in the shared AppVarUtils.QUEUE map. Callers
 * obtain the step through getInstance. Both execute and addToQueue clear INSTANCE when they act,
 * so each pending step is consumed once and the next getInstance call builds a fresh one.
 */
package com.telvozo.pos.printer;

import com.telvozo.basic.BasicException;
import com.telvozo.beans.Duplicata;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.util.AppVarUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Decreaser {
    private DataLogicSales dlSales; 
    private  String idDocument;
    private String typeDocument;
    private Duplicata duplicata;
    private int numDocument;
    /**
     * Shared pending step; null means nothing is pending.
     */
    private static Decreaser INSTANCE=null;

    /**
     * Public, so a caller can build an object that is not registered in INSTANCE.
     */
    public Decreaser(DataLogicSales dlSales, String idDocument,String typeDocument,Duplicata duplicata, int numDocument) {
        this.dlSales = dlSales;
        this.idDocument = idDocument;
        this.typeDocument=typeDocument;
        this.numDocument=numDocument;
        this.duplicata=duplicata;
    }
    /**
     * Creates a step only when nothing is pending; otherwise the arguments are ignored and the
     * pending object is returned. For example, getInstance(..., "TICKET", 5) followed by
     * getInstance(..., "FACTURE", 7) before any execute returns the TICKET 5 object.
     */
    public static  Decreaser  getInstance(DataLogicSales dlSales, String idDocument,String typeDocument,int numDocument) {
        if(INSTANCE==null)
            INSTANCE=new Decreaser(dlSales, idDocument,typeDocument,null,numDocument) ;
        return INSTANCE;
    }
    public static  Decreaser  getInstance(DataLogicSales dlSales, String idDocument,String typeDocument,Duplicata duplicata,int numDocument) {
        if(INSTANCE==null)
            INSTANCE=new Decreaser(dlSales, idDocument,typeDocument,duplicata,numDocument) ;
        return INSTANCE;
    }
    /**
     * Returns the pending object or null, never creating one.
     */
    public static Decreaser getInstance()
    {
        return INSTANCE;
    }
    public void execute() throws BasicException
    {
        // Acts only while some step is pending; the switch below then uses this object's own
        // fields.
        if(INSTANCE!=null)
        {
            // A null typeDocument throws NullPointerException from the string switch. Unknown
            // types change no counter but still clear INSTANCE.
            switch(typeDocument)
        {
            case "TICKET":
                dlSales.incrementPrinter(idDocument);
                break;
            case "FACTURE":
                dlSales.incrementPrinterFacture(idDocument);
                break;
            case "DUPLICATA":
                // With no Duplicata, nothing is recorded.
                if(duplicata!=null)
                    dlSales.addDuplicataAndReturnNumberPrint(duplicata.getIdTicket(), duplicata.getId_Doc(), duplicata.getNbre_ligne(), duplicata.getType_doc(), duplicata.getUser_operator(), duplicata.getNumDoc());
                break;
        }
        // Reached only when no exception was thrown above, so a failing update leaves the step
        // pending.
        INSTANCE=null;
        }
    }
    public void addToQueue(List<Integer> content, PrinterInfo printer)
    {
         System.out.println("********************************"+AppVarUtils.QUEUE);
        // Without a pending step, the content is not queued.
        if(INSTANCE!=null)
        {
            if(AppVarUtils.QUEUE==null)
            {
                AppVarUtils.QUEUE=new HashMap<>();
                QueuedDoc queuedDoc=new QueuedDoc(content,printer, typeDocument, Boolean.FALSE,numDocument,new Date(),idDocument);
                AppVarUtils.QUEUE.put(queuedDoc.getId(),queuedDoc);
                System.out.println("*********************after put"+AppVarUtils.QUEUE);
            }
            else
            {
                boolean queued=false;
                for ( Map.Entry<Integer, QueuedDoc> doc : AppVarUtils.QUEUE.entrySet() ) {
                    QueuedDoc value = doc.getValue();
                    // A document counts as already queued when its number matches and its type
                    // matches ignoring case. The new content and printer are then dropped.
                    if(value.getNumDoc()==numDocument && value.getTypeDoc().equalsIgnoreCase(typeDocument))
                        queued=true;
                }
                if(!queued)
                {
                    QueuedDoc queuedDoc=new QueuedDoc(content,printer, typeDocument, Boolean.FALSE,numDocument,new Date(),idDocument);
                    AppVarUtils.QUEUE.put(queuedDoc.getId(),queuedDoc);
                }
            }
            // Cleared whether or not a new entry was added.
            INSTANCE=null;
        }
    }

    public DataLogicSales getDlSales() {
        return dlSales;
    }

    public void setDlSales(DataLogicSales dlSales) {
        this.dlSales = dlSales;
    }

    public String getIdDocument() {
        return idDocument;
    }

    public void setIdDocument(String idDocument) {
        this.idDocument = idDocument;
    }

    public String getTypeDocument() {
        return typeDocument;
    }

    public void setTypeDocument(String typeDocument) {
        this.typeDocument = typeDocument;
    }
    
    
}
