package com.telvozo.pos.util;

import javax.print.PrintException;
import javax.print.PrintService;

public class ReportUtils {

    /** Le service d'impression de ce nom ; PrintException quand l'imprimante n'est pas là. */
    public static PrintService getPrintService(String name) throws PrintException {
        PrintService service = PrinterUtils.getPrinter(name);
        if (service == null) {
            throw new PrintException("Imprimante introuvable : " + name);
        }
        return service;
    }
}
