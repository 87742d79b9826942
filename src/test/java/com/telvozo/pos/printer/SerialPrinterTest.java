/*
 * Sends tickets through ActionPrint to a serial printer emulated by a Pty, then checks the bytes
 * that arrive. For a missing port, it checks instead that the document is queued and nothing is
 * written.
 */
package com.telvozo.pos.printer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.Pty;

import java.util.List;
import org.junit.jupiter.api.Test;

class SerialPrinterTest {

    private static void print(Ticket2 ticket, String port) {
        PrinterInfo printer = new PrinterInfo(3, "Cuisine", "cuisine", null, null, 42, 1, "serie", port, "9600");
        new ActionPrint(null, printer.getName(), false, true, false, ticket, "Erreur", "Impression impossible",
                port, "9600", printer).execute();
    }

    @Test
    void serialPrinterReceivesTheTicketBytes() throws Exception {
        try (Pty printer = new Pty("printer")) {
            Decreaser.getInstance(null, "T2", "DUPLICATA", 2);
            // 0xE9 is above 0x7F, so this also shows that bytes over 127 pass through unchanged.
            print(new Ticket2(List.of(0x1B, 0x40, 0x41, 0xE9, 0x0A)), printer.name);
            assertArrayEquals(new byte[]{0x1B, 0x40, 0x41, (byte) 0xE9, 0x0A}, printer.await(b -> b.length >= 5));
            // The pending document is cleared after the send, even with a null data layer.
            assertNull(Decreaser.getInstance());
        }
    }

    @Test
    void unknownPortQueuesTheDocument() throws Exception {
        try (Pty printer = new Pty("printer")) {
            // QUEUE is static and is cleared so that the single entry read below is this test's.
            AppVarUtils.QUEUE = null;
            Decreaser.getInstance(null, "T9", "TICKET", 9);
            print(new Ticket2(List.of(0x41)), printer.name + "-absent");
            assertEquals(List.of(0x41), AppVarUtils.QUEUE.values().iterator().next().getContent());
            assertEquals(0, printer.received().length);
        }
    }
}
