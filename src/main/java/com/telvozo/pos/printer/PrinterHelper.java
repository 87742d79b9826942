/*
 * Builds each receipt as a list of byte values in the shared bytes buffer. begin resets the buffer
 * and line width for a printer, and helpers such as text, bold, center and pair append encoded
 * lines. send then adds the cut, repeats the buffer for the copy count and hands it to ActionPrint
 * through execute. Every public print method rebuilds that buffer from begin to send, so one
 * document must be finished before the next one starts on the same instance.
 */
package com.telvozo.pos.printer;

import com.itextpdf.text.DocumentException;
import com.telvozo.beans.TicketAvoir;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.panels.PaymentsModel;
import com.telvozo.pos.printer.escpos.ESCPOS;
import com.telvozo.pos.ticket.CaisseInfo;
import com.telvozo.pos.ticket.EnteteInfo;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.MarqueNFC;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.PaymentLine;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.SupplementItemInfo;
import com.telvozo.pos.ticket.TaxLineInfo;
import com.telvozo.pos.ticket.TaxeLine;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.ticket.UserCaisseInfo;
import com.telvozo.pos.util.GenPDF;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

/**
 * Met en page les tickets texte ESC/POS (avoir, cuisine, rappel de commande, récapitulatif,
 * rapport de fermeture) à la largeur de l'imprimante et les envoie par ActionPrint ; les
 * étiquettes passent par GenPDF. Les tickets de caisse vont à AppLocal.printerTicket.
 */
public class PrinterHelper {

    /**
     * Text is encoded in windows-1252 to match the code page selected by CODE_PAGE.
     */
    private static final Charset CHARSET = Charset.forName("windows-1252");
    /** ESC t 16 : table de caractères WPC1252 (accents, €). */
    private static final byte[] CODE_PAGE = {0x1B, 0x74, 0x10};

    /**
     * Byte values from 0 to 255 of the document being built; begin replaces the list at the start
     * of each document.
     */
    private List<Integer> bytes;
    /**
     * Characters per line, taken from the printer. It is 0 when there is no printer, which makes
     * separators empty, centring add no padding and pair use a single space.
     */
    private int width;

    public void printAvoir(double amount, EnteteInfo entete, TicketAvoir avoir) {
        // Null when no till printer was found; begin and the layout helpers still run, and send
        // then only shows an error notification.
        PrinterInfo printer = AppLocal.printerTicket;
        begin(printer);
        entete(entete);
        bold(center("AVOIR N° " + avoir.getId()));
        text(pair("Montant", Formats.CURRENCY.formatValue(amount)));
        text(pair("Date", date(avoir.getDateCreation())));
        text(pair("Valable jusqu'au", new SimpleDateFormat("dd/MM/yyyy").format(avoir.getDateExpiration())));
        footer(entete.getFooter());
        send(printer, "L'impression de l'avoir a échoué.");
    }

    /**
     * Un ticket par imprimante de cuisine avec les lignes dont le produit l'utilise ; une
     * imprimante d'étiquettes reçoit une étiquette par unité.
     */
    public void printOrder(TicketInfo ticket, List<PrinterInfo> printers) {
        for (PrinterInfo printer : printers) {
            // Label printers get PDF labels instead of an ESC/POS ticket and skip the rest of the
            // loop body.
            if ("etiquette".equals(printer.getType())) {
                printLabels(ticket, printer);
                continue;
            }
            begin(printer);
            bold(center("Commande N° " + ticket.getNumero_order()));
            text(center(place(ticket)));
            text(center(date(ticket.getDate())));
            separator();
            for (TicketLineInfo line : ticket.getLines()) {
                List<ProductTicket> products = productsFor(line, printer);
                // Lines for which isNext is true are left out; a line appears when it is routed to
                // this printer itself or when at least one of its menu products is.
                if (!line.isNext() && (line.getPrinterID() == printer.getId() || !products.isEmpty())) {
                    bold(line.printPanier());
                    for (ProductTicket product : products) {
                        text("  " + product.getNumberProduct() + " x " + product.getNameProduct());
                    }
                    for (String option : options(line)) {
                        text("  " + option);
                    }
                }
            }
            // Each kitchen printer gets its own ticket, even if no line matched it, so a ticket
            // with only the header can be sent.
            send(printer, "L'impression en cuisine a échoué (" + printer.getName() + ").");
        }
    }

    private void printLabels(TicketInfo ticket, PrinterInfo printer) {
        List<String[]> labels = new ArrayList<>();
        for (TicketLineInfo line : ticket.getLines()) {
            List<ProductTicket> products = productsFor(line, printer);
            if (!line.isNext() && (line.getPrinterID() == printer.getId() || !products.isEmpty())) {
                List<String> options = new ArrayList<>();
                for (ProductTicket product : products) {
                    options.add(product.getNameProduct());
                }
                options.addAll(options(line));
                // One label per unit; the multiplier is truncated, so 2.5 gives 2 labels and
                // anything below 1 gives none.
                for (int unit = 0; unit < (int) line.getMultiply(); unit++) {
                    labels.add(new String[]{line.getName(), String.join(", ", options)});
                }
            }
        }
        // Only network printers receive an IP; every other type gets null.
        String ip = "reseau".equals(printer.getTypePrinter()) ? printer.getIp() : null;
        for (int i = 0; i < labels.size(); i++) {
            try {
                // Labels are numbered across the whole order, so 3 labels give 1/3, 2/3 and 3/3.
                // The last argument is true only for the final one.
                new GenPDF().generateLabelPdf(ip, printer.getNamePrinter(), place(ticket),
                        String.valueOf(ticket.getNumero_order()), labels.get(i)[0], (i + 1) + "/" + labels.size(),
                        labels.get(i)[1], date(ticket.getDate()), "A préparer", i == labels.size() - 1);
            } catch (IOException | DocumentException ex) {
                // A failed label is logged and the remaining labels are still generated.
                Logger.getLogger(PrinterHelper.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /** Le rappel d'une commande en attente, pour le client ; le dernier argument n'est pas lu. */
    public void printRappelTickets(int numeroOrder, TicketInfo ticket, EnteteInfo entete, long unused) {
        PrinterInfo printer = AppLocal.printerTicket;
        begin(printer);
        entete(entete);
        bold(center(entete.getTypeDocument() + " N° " + numeroOrder));
        text(center(place(ticket)));
        text(center(date(entete.getDate())));
        separator();
        for (TicketLineInfo line : ticket.getLines()) {
            // Each line shows its cart text on the left and its price on the right, followed by
            // its options indented.
            text(pair(line.printPanier(), line.printValueProduct()));
            for (String option : options(line)) {
                text("  " + option);
            }
        }
        separator();
        bold(pair("TOTAL", ticket.printTotalOrder()));
        text(pair("Nombre de lignes", String.valueOf(entete.getNbLines())));
        footer(entete.getFooter());
        send(printer, "L'impression du ticket a échoué.");
    }

    public void printSummary(PaymentsModel payments, CaisseInfo caisse) {
        PrinterInfo printer = AppLocal.printerTicket;
        begin(printer);
        bold(center("RECAPITULATIF DE CAISSE"));
        caisse(caisse);
        separator();
        bold("Ventes");
        for (TaxLineInfo sale : payments.getSaleLines()) {
            text(pair(sale.getName(), sale.printAmount()));
        }
        bold("Paiements");
        for (PaymentsModel.PaymentsLine payment : payments.getPaymentLines()) {
            text(pair(payment.printType(), payment.printValue()));
        }
        bold(pair("Total", payments.printPaymentsTotal()));
        bold("Vendeurs");
        // m_users comes straight from the DAO, and this loop needs it to be a non-null list.
        for (UserCaisseInfo user : payments.getM_users()) {
            text(pair(user.getName(), user.printTotal()));
        }
        send(printer, "L'impression du récapitulatif a échoué.");
    }

    public void printCloseCaisse(Integer nbSales, double caNet, double caCanceled, double fondClose,
            List<PaymentLine> payments, List<TaxeLine> taxes, List<UserCaisseInfo> users, CaisseInfo caisse,
            MarqueNFC marque) {
        PrinterInfo printer = AppLocal.printerTicket;
        begin(printer);
        // Here the company header comes from the brand record, not from an EnteteInfo as on the
        // other tickets.
        company(marque.getCompany(), marque.getAdresse1(), marque.getZipCode(), marque.getCity(),
                marque.getCountry(), marque.getSiret(), marque.getCodeNAF(), marque.getIntraTVA());
        bold(center("RAPPORT DE FERMETURE"));
        caisse(caisse);
        text(pair("Fond de caisse fermeture", Formats.CURRENCY.formatValue(fondClose)));
        separator();
        text(pair("Nombre de ventes", Formats.INT.formatValue(nbSales)));
        text(pair("CA net", Formats.CURRENCY.formatValue(caNet)));
        text(pair("CA annulé", Formats.CURRENCY.formatValue(caCanceled)));
        bold("Paiements");
        for (PaymentLine payment : payments) {
            // Each payment mode shows its count in brackets after the name, for example "CB (3)".
            text(pair(payment.getM_PaymentType() + " (" + payment.getNombre() + ")",
                    Formats.CURRENCY.formatValue(payment.getM_PaymentValue())));
        }
        bold("TVA");
        for (TaxeLine tax : taxes) {
            text("TVA " + tax.getName());
            text(pair("  Base HT", Formats.CURRENCY.formatValue(tax.getBase())));
            text(pair("  Montant", Formats.CURRENCY.formatValue(tax.getAmount())));
        }
        bold("Vendeurs");
        for (UserCaisseInfo user : users) {
            text(pair(user.getName(), user.printTotal()));
        }
        send(printer, "L'impression du rapport de fermeture a échoué.");
    }

    /** Renvoie tel quel un document de la file des impressions échouées à son imprimante. */
    public void print(QueuedDoc doc) {
        // Goes straight to execute, so no cut and no extra copies are added here.
        execute(doc.getPrinter(), doc.getContent(), "La réimpression a échoué.");
    }

    private void begin(PrinterInfo printer) {
        bytes = new ArrayList<>();
        width = printer == null ? 0 : printer.getWith();
        // Every document starts with the printer reset, followed by the code page selection.
        add(ESCPOS.INIT);
        add(CODE_PAGE);
    }

    /** Coupe le papier, répète le ticket pour chaque exemplaire et l'envoie. */
    private void send(PrinterInfo printer, String errMsg) {
        // Without a printer nothing is sent; a 1.5-second error notification appears in the centre
        // of the screen instead.
        if (printer == null) {
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION,
                    errMsg + "\nAucune imprimante de caisse.", 1500, NPosition.CENTER);
            return;
        }
        // text adds its own newline, so this feeds three line feeds before the cut.
        text("\n\n");
        add(ESCPOS.CUT);
        List<Integer> copies = new ArrayList<>();
        // A copy count of 0 or less still prints once; with 2, the whole buffer, including its
        // cut, is appended twice.
        for (int i = 0; i < Math.max(1, printer.getNumber()); i++) {
            copies.addAll(bytes);
        }
        execute(printer, copies, errMsg);
    }

    private static void execute(PrinterInfo printer, List<Integer> content, String errMsg) {
        // USB printers are given the system printer name and the others their configured name; the
        // serial and network flags come from the same type field.
        boolean usb = "usb".equals(printer.getTypePrinter());
        new ActionPrint(printer.getIp(), usb ? printer.getNamePrinter() : printer.getName(), usb,
                "serie".equals(printer.getTypePrinter()), "reseau".equals(printer.getTypePrinter()),
                new Ticket2(content), "Erreur d'impression", errMsg, printer.getPort(), printer.getBand_rate(),
                printer).execute();
    }

    private void add(byte[] data) {
        for (byte b : data) {
            // Masks the signed byte to 0..255, so byte -128 (0x80) is stored as 128.
            bytes.add(b & 0xFF);
        }
    }

    private void text(String line) {
        // Null prints as an empty line; every call ends with a newline.
        add(((line == null ? "" : line) + "\n").getBytes(CHARSET));
    }

    private void bold(String line) {
        add(ESCPOS.BOLD_ON);
        text(line);
        add(ESCPOS.BOLD_OFF);
    }

    private void separator() {
        text("-".repeat(width));
    }

    private String center(String line) {
        // Example: width 32 and a 10-character title give (32 - 10) / 2 = 11 leading spaces; a
        // title longer than the width gets none.
        return " ".repeat(Math.max(0, (width - line.length()) / 2)) + line;
    }

    private String pair(String left, String right) {
        // Right-aligns the value: width 32 with "Montant" (7 characters) and "12.50" (5
        // characters) gives 20 spaces. When both sides together overflow the width, one space is
        // still kept.
        return left + " ".repeat(Math.max(1, width - left.length() - right.length())) + right;
    }

    private void entete(EnteteInfo entete) {
        company(entete.getCompany(), entete.getAdresse1(), entete.getZipCode(), entete.getCity(),
                entete.getCountry(), entete.getSiret(), entete.getCodeNAF(), entete.getIntraTVA());
        if (entete.getHeader() != null && !entete.getHeader().isEmpty()) {
            text(center(entete.getHeader()));
        }
        separator();
    }

    private void company(String company, String adresse, String zipCode, String city, String country,
            String siret, String codeNAF, String intraTVA) {
        // Each entry is a prefix and a value; zip code and city share one line, trimmed so that a
        // missing part leaves no stray space.
        String[][] lines = {{"", company}, {"", adresse}, {"", (blank(zipCode) + " " + blank(city)).trim()},
            {"", country}, {"SIRET ", siret}, {"NAF ", codeNAF}, {"TVA ", intraTVA}};
        for (String[] line : lines) {
            // Null or empty values are skipped, so absent identifiers print no line.
            if (line[1] != null && !line[1].isEmpty()) {
                text(center(line[0] + line[1]));
            }
        }
    }

    private void caisse(CaisseInfo caisse) {
        text(pair("Caisse N°", String.valueOf(caisse.getId())));
        // The opening user is optional; without one the line is omitted.
        if (caisse.getUser_open() != null) {
            text(pair("Ouverte par", caisse.getUser_open().getName()));
        }
        text(pair("Ouverture", date(caisse.getDateOpen())));
        text(pair("Fermeture", date(caisse.getDateClose())));
        text(pair("Fond de caisse", caisse.printFondCaisse()));
    }

    private void footer(String footer) {
        separator();
        if (footer != null && !footer.isEmpty()) {
            text(center(footer));
        }
    }

    private static String blank(String value) {
        return value == null ? "" : value;
    }

    private static String date(Date date) {
        // A null date prints as an empty string instead of failing.
        return date == null ? "" : new SimpleDateFormat("dd/MM/yyyy HH:mm").format(date);
    }

    private static String place(TicketInfo ticket) {
        // Without a table only the ticket type is shown; with one, for example table 4, " - Table
        // 4" is appended.
        return ticket.getTable() == null ? ticket.getType() : ticket.getType() + " - Table " + ticket.getTable().getNumber();
    }

    /** Les produits d'un menu à préparer sur cette imprimante (tous quand la ligne l'utilise). */
    private static List<ProductTicket> productsFor(TicketLineInfo line, PrinterInfo printer) {
        List<ProductTicket> products = new ArrayList<>();
        for (ProductTicket product : line.getListProducts()) {
            // When the line itself is routed to this printer, every product is kept; otherwise
            // only the products routed here individually are kept.
            if (line.getPrinterID() == printer.getId() || product.getPrinterID() == printer.getId()) {
                products.add(product);
            }
        }
        return products;
    }

    /** Options et ingrédients d'une ligne : "+ Frites", "- Oignon". */
    private static List<String> options(TicketLineInfo line) {
        List<String> options = new ArrayList<>();
        for (OptionItemOrder option : line.getListSupplements()) {
            // A count above 1 is shown before the name, as in "+ 2 x Sauce"; a count of 1 shows
            // just "+ Sauce".
            options.add("+ " + (option.getNumberOption() > 1 ? option.getNumberOption() + " x " : "") + option.getNameSupplement());
        }
        // Removed ingredients get a "-" prefix; the added ones in the next loop get "+".
        for (ItemOrderInfo ingredient : line.getListIngredients()) {
            options.add("- " + ingredient.getName());
        }
        for (SupplementItemInfo ingredient : line.getListIngredientsIN()) {
            options.add("+ " + ingredient.getName());
        }
        return options;
    }
}
