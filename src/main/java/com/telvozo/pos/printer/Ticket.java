package com.telvozo.pos.printer;

import java.util.List;

/**
 * Un document ESC/POS prêt à envoyer (ouverture du tiroir, afficheur...).
 */
public class Ticket {

    public List<Integer> forESCPrinter;

    public Ticket(List<Integer> forESCPrinter) {
        this.forESCPrinter = forESCPrinter;
    }
}
