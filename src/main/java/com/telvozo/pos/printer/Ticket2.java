package com.telvozo.pos.printer;

import java.util.List;

/**
 * Un ticket texte ESC/POS prêt à envoyer ; c'est lui qui est mis en file en cas d'échec.
 */
public class Ticket2 {

    public List<Integer> bytes;

    public Ticket2(List<Integer> bytes) {
        this.bytes = bytes;
    }
}
