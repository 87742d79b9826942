/*
 * Appends signed event records to a CSV journal at AppLocal.JOURNAL_FILE, chaining each record to
 * the one before it. writeToJET handles two cases. When the file is absent, it writes a header row
 * and record 1. Otherwise it reads the last line, takes its final field as the previous signature,
 * and builds the signing input from the current line count, the event's getEmprinte value and a
 * flag. The signature from DataLogicSales.signer is appended to the event's toString text, and the
 * result is added to the end of the file.
 */
package com.telvozo.pos.util;

import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.forms.AppLocal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.input.ReversedLinesFileReader;

public class Journal {
    /**
     * Shared by every call, so all journal writes go to the one path fixed when the class loads.
     */
    private static File file = new File(AppLocal.JOURNAL_FILE);

    public static void writeToJET(Event evnt) throws IOException {
        List<String> l = new ArrayList<>();
        // A missing file starts a new journal: a header row, then record 1 flagged N with no
        // previous signature.
        if(!file.exists()){
            StringBuilder entete = new StringBuilder("");
            entete.append("Code evenement");
            entete.append(",");
            entete.append("Descriptif");
            entete.append(",");
            entete.append("Code Operateur");
            entete.append(",");
            entete.append("Type");
            entete.append(",");
            entete.append("Horodatage");
            entete.append(",");
            entete.append("Informations");
            entete.append(",");
            entete.append("Signature");
            l.add(entete.toString());
            StringBuilder stringBuilder = new StringBuilder();
            // Signing input for the first record is "1,<emprinte>,N,", holding the sequence
            // number, the event fingerprint and flag N with nothing after it.
            stringBuilder
                    .append("1")
                    .append(",")
                    .append(evnt.getEmprinte())
                    .append(",N,");

            String eString = evnt.toString() + "," + DataLogicSales.signer(stringBuilder.toString());
            l.add(eString);
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            // Reads only the final line, from the end of the file, without scanning the whole
            // journal; the file must hold at least one line, since readLine on an empty file gives
            // null.
            ReversedLinesFileReader fileReader = new ReversedLinesFileReader(file);
            String previousEvent = fileReader.readLine();
            fileReader.close();
            // the signature is the last field: a comma in the description or informations shifts the others
            String previousSignature = previousEvent.substring(previousEvent.lastIndexOf(",") + 1);
            // An empty last field means the previous line ended with a comma, so the new record is
            // signed unchained with flag N.
            if (previousSignature.isEmpty()) {
                // The sequence number is the line count including the header: after the header and
                // record 1 the count is 2, so the new record is numbered 2.
                stringBuilder
                        .append(countLinesInFile(file))
                        .append(",")
                        .append(evnt.getEmprinte())
                        .append(",N,");
            } else {
                // Flag O plus the previous signature makes each new signature depend on the last
                // record's signature.
                stringBuilder
                        .append(countLinesInFile(file))
                        .append(",")
                        .append(evnt.getEmprinte())
                        .append(",O,")
                        .append(previousSignature);
            }

            String eString = evnt.toString() + "," + DataLogicSales.signer(stringBuilder.toString());
            l.add(eString);
        }
        // With append true the lines go to the end of the file; when the file is absent,
        // writeLines creates it.
        FileUtils.writeLines(file,l,true);
    }

    /**
     * Counts lines by reading to the end of the stream, so an empty file gives 0.
     */
    public static int countLinesInFile(File f) throws FileNotFoundException, IOException{
        BufferedReader reader = new BufferedReader(new FileReader(f));
        int lines = 0;
        while (reader.readLine() != null) lines++;
        reader.close();
        return lines;
    }
}
