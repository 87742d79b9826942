/*
 * Tests Decreaser, the print queue and ActionPrint against an in-memory H2 database holding ticket
 * T1. Decreaser.getInstance with arguments registers a pending document. The tests expect a
 * successful execute to record that document, in nb_print or in the duplicata table, and then
 * clear it. A failed send leaves nb_print at 0 and puts the content into the static
 * AppVarUtils.QUEUE. Network printers are stood up as a local ServerSocket on port 9100.
 */
package com.telvozo.pos.printer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.beans.Duplicata;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.util.AppVarUtils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.AbstractList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PrinterTest {

    private Session session;
    private DataLogicSales dlSales;

    @BeforeEach
    void setUp() throws Exception {
        session = new Session("jdbc:h2:mem:printer", "sa", "");
        dlSales = new DataLogicSales(session);
        session.update("INSERT INTO tickets (id, numero_order) VALUES ('T1', 1)");
        // QUEUE is static; clearing it keeps documents from earlier tests out of the size checks.
        AppVarUtils.QUEUE = null;
    }

    @AfterEach
    void tearDown() {
        session.close();
    }

    private int count(String sql) throws Exception {
        // Reads the first column of the query's row as an int.
        return session.<Integer>find(sql, dr -> dr.getInt(1));
    }

    @Test
    void decreaserRecordsThePrintedDocument() throws Exception {
        Decreaser.getInstance(dlSales, "T1", "TICKET", 1).execute();
        assertEquals(1, count("SELECT nb_print FROM tickets WHERE id = 'T1'"));
        Duplicata duplicata = new Duplicata("T1", "D1", 2, "DUPLICATA", "0", 1);
        Decreaser.getInstance(dlSales, "T1", "DUPLICATA", duplicata, 1).execute();
        assertEquals(1, count("SELECT COUNT(*) FROM duplicata WHERE id_ticket = 'T1' AND type_doc = 'DUPLICATA'"));
        // After execute, no pending document is left.
        assertEquals(null, Decreaser.getInstance());
    }

    @Test
    void sameDocumentIsQueuedOnce() {
        PrinterInfo printer = new PrinterInfo(1, "Cuisine", "cuisine", "127.0.0.1", 42, 1, "reseau");
        Decreaser.getInstance(dlSales, "T1", "TICKET", 7).addToQueue(List.of(1, 2), printer);
        // The second identical call must not add a second entry.
        Decreaser.getInstance(dlSales, "T1", "TICKET", 7).addToQueue(List.of(1, 2), printer);
        assertEquals(1, AppVarUtils.QUEUE.size());
    }

    private static ActionPrint networkPrint(Ticket2 ticket, PrinterInfo printer) {
        // The two nulls take the places where SerialPrinterTest passes a port and a speed.
        return new ActionPrint(printer.getIp(), printer.getName(), false, false, true, ticket,
                "Erreur", "Impression impossible", null, null, printer);
    }

    @Test
    void networkPrinterReceivesTheTicketBytes() throws Exception {
        PrinterInfo printer = new PrinterInfo(1, "Caisse", "caisse", "127.0.0.1", 42, 1, "reseau");
        try (ServerSocket server = new ServerSocket(9100, 1, InetAddress.getByName("127.0.0.1"))) {
            CompletableFuture<byte[]> received = CompletableFuture.supplyAsync(() -> {
                try (Socket socket = server.accept()) {
                    return socket.getInputStream().readAllBytes();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            // The pending TICKET is what the successful send records as one print.
            Decreaser.getInstance(dlSales, "T1", "TICKET", 1);
            networkPrint(new Ticket2(List.of(0x1B, 0x40, 0x41, 0x0A)), printer).execute();
            // Bytes arrive exactly as listed; readAllBytes returns once the sending side closes.
            assertArrayEquals(new byte[]{0x1B, 0x40, 0x41, 0x0A}, received.get());
        }
        assertEquals(1, count("SELECT nb_print FROM tickets WHERE id = 'T1'"));
    }

    @Test
    void connectionResetBeforeTheFlushQueuesTheTicket() throws Exception {
        PrinterInfo printer = new PrinterInfo(1, "Caisse", "caisse", "127.0.0.1", 42, 1, "reseau");
        try (ServerSocket server = new ServerSocket(9100, 1, InetAddress.getByName("127.0.0.1"))) {
            List<Integer> ticket = new AbstractList<>() { // the printer resets the connection as the ticket is written
                public Integer get(int i) {
                    // get blocks in accept until ActionPrint has connected. A linger time of 0
                    // makes close reset the connection instead of ending it normally, so the write
                    // or flush that follows fails.
                    try (Socket socket = server.accept()) {
                        socket.setSoLinger(true, 0);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                    return 0x41;
                }
                public int size() {
                    return 1;
                }
            };
            Decreaser.getInstance(dlSales, "T1", "TICKET", 5);
            networkPrint(new Ticket2(ticket), printer).execute();
        }
        // The failed send records no print and queues the document instead.
        assertEquals(0, count("SELECT nb_print FROM tickets WHERE id = 'T1'"));
        assertEquals(1, AppVarUtils.QUEUE.size());
    }

    @Test
    void printerWithoutIpAndNoPendingDocumentOnlyShowsTheError() {
        assertEquals(null, Decreaser.getInstance()); // a kitchen ticket
        // There is no assertion: the test passes as long as execute returns without throwing for a
        // printer with no address.
        networkPrint(new Ticket2(List.of(0x41)), new PrinterInfo(2, "Bar", "cuisine", null, 42, 1, "reseau")).execute();
    }

    @Test
    void unreachablePrinterQueuesAndJournals() throws Exception {
        File journal = new File(AppLocal.JOURNAL_FILE);
        // Deleted first so the file holds only what this test writes.
        journal.delete();
        PrinterInfo printer = new PrinterInfo(2, "Bar", "cuisine", "127.0.0.1", 42, 1, "reseau");
        Decreaser.getInstance(dlSales, "T1", "TICKET", 3);
        networkPrint(new Ticket2(List.of(0x41)), printer).execute();
        assertEquals(1, AppVarUtils.QUEUE.size());
        QueuedDoc doc = AppVarUtils.QUEUE.values().iterator().next();
        // The queued document keeps both the content and the printer it was meant for.
        assertEquals(List.of(0x41), doc.getContent());
        assertEquals(printer, doc.getPrinter());
        assertTrue(Files.readAllLines(journal.toPath()).get(1).startsWith("150,"));
        assertEquals(0, count("SELECT nb_print FROM tickets WHERE id = 'T1'"));
    }
}
