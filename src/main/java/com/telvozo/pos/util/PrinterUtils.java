package com.telvozo.pos.util;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class PrinterUtils {

    /** Le service d'impression de ce nom, null s'il n'existe pas. */
    public static PrintService getPrinter(String name) {
        for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
            if (service.getName().equals(name)) {
                return service;
            }
        }
        return null;
    }
}
