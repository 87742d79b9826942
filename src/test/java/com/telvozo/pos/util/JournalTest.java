/*
 * Exercises the event journal file named by AppLocal.JOURNAL_FILE, which is deleted before each
 * test so each run starts without a journal. One test writes two events directly and checks the
 * header, the field order and that no descriptor stays open on the file. The other signs a CSV of
 * tickets through CSVUtil and checks that the first call logs no event while the second logs one
 * for its third row.
 */
package com.telvozo.pos.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.ticket.GrandTotalTicket;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class JournalTest {

    private final File journal = new File(AppLocal.JOURNAL_FILE);

    @BeforeEach
    void freshJournal() {
        journal.delete();
    }

    @Test
    void writesHeaderThenEventsInOrder() throws Exception {
        Journal.writeToJET(new Event(170, "Traitement de fond de caisse", "0", "fond", 0L, "a"));
        Journal.writeToJET(new Event(150, "Imprimante indisponible", "0", "ip", 0L, "b"));
        List<String> lines = Files.readAllLines(journal.toPath());
        // The header comes first because the journal did not exist, giving one header line plus
        // two event lines.
        assertEquals(3, lines.size());
        assertEquals("Code evenement,Descriptif,Code Operateur,Type,Horodatage,Informations,Signature", lines.get(0));
        assertTrue(lines.get(1).startsWith("170,Traitement de fond de caisse,0,fond,"));
        // the signature field closes each line; it stays empty without the signing key
        assertTrue(lines.get(1).endsWith(",a,"));
        assertTrue(lines.get(2).startsWith("150,Imprimante indisponible,0,ip,"));
        assertTrue(lines.get(2).endsWith(",b,"));
        // the journal is read back before each write, then let go
        try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
            assertFalse(fds.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(journal.getCanonicalFile().toPath());
                } catch (IOException closed) {
                    return false;
                }
            }));
        }
    }

    @Test
    void signedCsvJournalsIntegrityFault() throws Exception {
        File csv = File.createTempFile("tickets", ".csv");
        Date d = new Date();
        List<GrandTotalTicket> rows = List.of(
                new GrandTotalTicket("1", "Table 1", 0, 0, 10, 10, d, ""),
                new GrandTotalTicket("2", "Table 2", 0, 0, 5, 15, d, ""));
        CSVUtil.writeSignedStringsToCSVFile(csv, rows, "entete", "0");
        // One header line plus one line per row; no journal file means no event was logged.
        assertEquals(3, Files.readAllLines(csv.toPath()).size());
        assertFalse(journal.exists());

        // Replacing the second row with one built with a non-empty last argument makes the write
        // log an event with code 90 naming the row as 3 - Table 3, while the row still goes into
        // the CSV.
        rows = List.of(rows.get(0), new GrandTotalTicket("3", "Table 3", 0, 0, 5, 15, d, "falsifiee"));
        CSVUtil.writeSignedStringsToCSVFile(csv, rows, "entete", "0");
        List<String> csvLines = Files.readAllLines(csv.toPath());
        assertEquals("entete", csvLines.get(0));
        assertTrue(csvLines.get(2).startsWith("3,Table 3,"));
        List<String> events = Files.readAllLines(journal.toPath());
        // The header plus that single event.
        assertEquals(2, events.size());
        assertTrue(events.get(1).startsWith("90,"));
        assertTrue(events.get(1).contains("3 - Table 3"));
    }
}
