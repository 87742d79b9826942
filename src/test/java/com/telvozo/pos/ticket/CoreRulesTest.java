/*
 * Checks core point-of-sale rules by building objects directly and comparing their outputs with
 * fixed expected values: barcode and color parsing, an order's JSON, text and QR forms, reading a
 * Z report row, archive fingerprints and printer string round trips. The order() helper builds the
 * order fixture: a menu line with two products and a drink line with one supplement. Only the
 * CaisseZ test needs a database, an in-memory H2 session that it closes before asserting.
 */
package com.telvozo.pos.ticket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.dao.DataLogicSales;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.util.BarCodeValidator;
import com.telvozo.pos.util.ColorUtils;
import com.telvozo.qrcode.JsonHelperOrder;
import com.telvozo.qrcode.QrCodeHelper;

import java.awt.image.BufferedImage;
import java.util.Date;
import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class CoreRulesTest {

    @Test
    void barcodesAndColors() {
        assertTrue(BarCodeValidator.isValidBarcode("4006381333931"));
        // The same thirteen digits with the last changed from 1 to 2 must fail, as must a letter
        // in place of a digit.
        assertFalse(BarCodeValidator.isValidBarcode("4006381333932"));
        assertFalse(BarCodeValidator.isValidBarcode("40063813339A1"));
        // Each decimal becomes a hex pair: 102 is 66, 51 is 33, 153 is 99.
        assertEquals("#663399", ColorUtils.getColor("102, 51, 153"));
    }

    private static TicketInfo order() {
        TicketLineInfo menu = new TicketLineInfo(1, 10, "Menu Burger", 12.0, 1, 0, 10, -1, false, true, "M10");
        menu.setListProducts(List.of(
                new ProductTicket(5, "Menu", 11, "Burger", 1, 0.0, -1, 0, "B11", "C5"),
                new ProductTicket(5, "Menu", 12, "Frites", 1, 0.0, -1, 1, "F12", "C5")));
        TicketLineInfo drink = new TicketLineInfo(2, 20, "Soda", 2.5, 2, 0, 10, -1, false, false, "S20");
        drink.setListSupplements(List.of(new OptionItemOrder(0, 20, 30, "Citron", "Soda", "", 1, false, 0.5, 0, 0, false, false, "O30")));
        TicketInfo order = new TicketInfo("T1", 42, "Sur Place", new TableInfo(1, 4, 2), new Date());
        order.setLines(List.of(menu, drink));
        return order;
    }

    @Test
    void orderAsJsonTextAndQrCode() {
        TicketInfo order = order();
        JSONObject json = new JSONObject(JsonHelperOrder.orderToJson(order));
        assertEquals(42, json.getInt("N"));
        assertEquals(1, json.getInt("TP"));
        assertEquals(17.5, json.getDouble("TT"), 1e-9);
        assertEquals(2, json.getJSONArray("IS").getJSONObject(0).getJSONArray("ps").length());
        assertEquals(30, json.getJSONArray("IS").getJSONObject(1).getJSONArray("opts").getJSONObject(0).getInt("id"));
        // Each line appears as L with code and quantity, followed by its products as P entries and
        // its supplements as O entries.
        assertEquals("N 42;T 1;Z 17.5;L M10 1;P C5 B11 1;P C5 F12 1;L S20 2;O O30 1;", JsonHelperOrder.orderToText(order));
        BufferedImage image = QrCodeHelper.orderToImageQrCode(order);
        assertNotNull(image);
        assertEquals(320, image.getWidth());
    }

    @Test
    void caisseZReadsCumulFromColumnTen() throws Exception {
        Session s = new Session("jdbc:h2:mem:caissez", "sa", "");
        // The query selects only literals, so no table is needed; the tenth column, 250.5, must
        // land in the cumul and the ninth, 12.0, in the TTC amount.
        CaisseZ z = s.find("SELECT 1, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 2, 'u1', 'u2', 10.0, 2.0, 12.0, 250.5",
                CaisseZ.getSerializerRead());
        s.close();
        assertEquals(12.0, z.getTtcAmount());
        assertEquals(250.5, z.getCumul());
    }

    @Test
    void archiveFingerprintSeparatesEachRate() {
        Date d = new Date();
        ArchivPeriode p = new ArchivPeriode("1", 250.5, 0, 12.34, 0, 1.15, null, "j", d, null);
        // Amounts appear in hundredths with no separator, so 12.34 gives 1234, 1.15 gives 115 and
        // 250.5 gives 25050, and a bar splits one rate pair from the next.
        assertEquals("0550:1234|2000:115,25050," + DataLogicSales.dateSignatureFormat.format(d) + ",archivage",
                p.getEmprinteWithoutPreviousSignature());
        assertEquals("1000:1999,1999," + DataLogicSales.dateSignatureFormat.format(d) + ",ticket",
                new GrandTotalTicket("2", "Table 2", 0, 19.99, 0, 19.99, d, "").getEmprinteWithoutPreviousSignature());
    }

    @Test
    void printerReadBackFromItsString() {
        PrinterInfo printer = new PrinterInfo(3, "Cuisine", "cuisine", "EPSON", "127.0.0.1", 42, 2, "reseau");
        PrinterInfo copy = new PrinterInfo(printer.getPrinterAsString());
        // Reading back resets the id, so the copy's string differs only in its leading 3, now 0,
        // and the first id survives as the imported id.
        assertEquals(printer.getPrinterAsString().replaceFirst("^3", "0"), copy.getPrinterAsString());
        assertEquals(3, copy.getImportedId());
        assertEquals(1, new PrinterInfo(new PrinterInfo(4, "Bar", "cuisine", "127.0.0.2", 42, 1, null).getPrinterAsString()).getNumber());
    }
}
