package com.telvozo.qrcode;

import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.SupplementItemInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.NumericUtils;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonHelperOrder {
    /**
     * Short keys keep the payload small; the price key "p" is written as a literal in
     * sanitizeLines rather than kept here.
     */
    private static final String KEY_ORDER_NUMBER = "N",
            KEY_ORDER_TYPE = "TP",
            KEY_ORDER_TOTAL = "TT",
            KEY_ORDER_ITEMS = "IS",

    KEY_LINE_ID = "id",
            KEY_LINE_QTY = "q",
            KEY_LINE_PS = "ps",
            KEY_LINE_INGS = "ings",
            KEY_LINE_OPTIONS = "opts";

    /**
     * Produces one JSON object per ticket line, kept in list order.
     */
    private static JSONArray sanitizeLines(List<TicketLineInfo> lines) {
        JSONArray array_lines = new JSONArray();
        Iterator<TicketLineInfo> iterator = lines.iterator();
        while (iterator.hasNext()) {
            TicketLineInfo tl = iterator.next();
            JSONObject object_line = new JSONObject();
            // generic
            object_line.put(KEY_LINE_ID, tl.getProductID());
            object_line.put("p", tl.getPrice());
            // The multiplier is stored as given, including any fraction, whereas orderToText cuts
            // it to an int.
            object_line.put(KEY_LINE_QTY, tl.getMultiply());
            // specific
            JSONArray array_ings = new JSONArray(),
                    arrays_options = new JSONArray(),
                    arrays_plats = new JSONArray();
            // Null lists are skipped; ingredients go in as bare ids rather than as objects.
            if(tl.getListIngredientsIN() != null) {
                for (SupplementItemInfo ts : tl.getListIngredientsIN()) {
                    array_ings.put(ts.getId_supplement());
                }
            }
            if(tl.getListSupplements() != null) {
                for (OptionItemOrder ts : tl.getListSupplements()) {
                    JSONObject object_option = new JSONObject();
                    object_option.put(KEY_LINE_ID, ts.getSupplement());
                    object_option.put("p", ts.getPrice());
                    object_option.put(KEY_LINE_QTY, ts.getNumberOption());
                    arrays_options.put(object_option);
                }
            }
            if(tl.getListProducts() != null) {
                for (ProductTicket pt : tl.getListProducts()) {
                    JSONObject object_product = new JSONObject();
                    object_product.put(KEY_LINE_ID, pt.getIdProduct());
                    object_product.put("p", pt.getPriceProduct());
                    object_product.put(KEY_LINE_QTY, pt.getNumberProduct());
                    arrays_plats.put(object_product);
                }
            }
            // Empty arrays are left out, so a line with no extras carries only id, p and q.
            if(array_ings.length() > 0) object_line.put(KEY_LINE_INGS, array_ings);
            if(arrays_options.length() > 0) object_line.put(KEY_LINE_OPTIONS, arrays_options);
            if(arrays_plats.length() > 0) object_line.put(KEY_LINE_PS, arrays_plats);
            // put object line into array
            array_lines.put(object_line);
        }
        return array_lines;
    }

    public static String orderToJson(TicketInfo ticket) {
        JSONObject json_order = new JSONObject();

        json_order.put(KEY_ORDER_NUMBER, ticket.getNumero_order());
        // "A Emporter" maps to 2 and "Sur Place" to 1; any other type leaves TP out.
        if(ticket.getType().equals("A Emporter")) json_order.put(KEY_ORDER_TYPE, 2);
        else if(ticket.getType().equals("Sur Place")) json_order.put(KEY_ORDER_TYPE, 1);
        json_order.put(KEY_ORDER_TOTAL, ticket.getTotal());
        json_order.put(KEY_ORDER_ITEMS, sanitizeLines(ticket.getLines()));

        return json_order.toString();
    }

    public static String orderToText(TicketInfo ticket) {
        // The result looks like "N <number>;T <type>;Z <total>;L <ref> <qty>;...", with each
        // record ending in a semicolon.
        String output = "N " + ticket.getNumero_order() + ";";
        // Unlike orderToJson, every type other than "A Emporter" becomes 1, so T is always
        // present.
        output += "T " + (ticket.getType().equals("A Emporter") ? "2" : "1") + ";";
        output += "Z " + NumericUtils.round(ticket.getTotal()) + ";";

        Iterator<TicketLineInfo> iterator = ticket.getLines().iterator();
        while (iterator.hasNext()) {
            TicketLineInfo tl = iterator.next();
            // The cast drops any fraction, so a multiplier of 2.5 is written as 2; lines are
            // identified by getRef_web rather than the product id.
            output += "L " + tl.getRef_web() + " " + ((int) tl.getMultiply()) + ";";
            // options
            if(tl.getListSupplements() != null) {
                for (OptionItemOrder ts : tl.getListSupplements()) {
                    output += "O " + ts.getRef_web() + " " + ts.getNumberOption() + ";";
                }
            }
            // Ingredients
            if(tl.getListIngredients() != null) {
                // Reads getListIngredients, a different getter from the getListIngredientsIN that
                // the JSON form uses.
                for (ItemOrderInfo ts : tl.getListIngredients()) {
                    output += "I " + ts.getRef_web() + ";";
                }
            }
            // platines
            if(tl.getListProducts() != null) {
                for (ProductTicket ts : tl.getListProducts()) {
                    // Each sub-product record holds two references and a count, separated by
                    // spaces.
                    output += "P " + ts.getRef_web_carte() + " " + ts.getRef_web_item() + " " + ts.getNumberProduct() + ";";
                }
            }
        }

        return output;
    }
}
