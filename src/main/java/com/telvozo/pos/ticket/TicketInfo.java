/*
 * Holds one order: its id, order number, type, table, date and lines. The counts and totals are
 * recomputed from the line list on each call, using the quantity, paid units and getValue of each
 * TicketLineInfo, so nothing is cached and changes to the lines show at once.
 */
package com.telvozo.pos.ticket;

import com.telvozo.format.Formats;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Une commande : son numéro, son type (Sur Place / A Emporter), sa table et ses lignes.
 */
public class TicketInfo {

    private String id;
    private int numero_order;
    private String type;
    private TableInfo table;
    private Date date;
    /**
     * Starts empty so a new ticket counts 0 lines and totals 0.0; after setLines(null), the
     * counting and total methods throw NullPointerException.
     */
    private List<TicketLineInfo> lines = new ArrayList<>();

    public TicketInfo() {
    }

    public TicketInfo(String id, int numero_order, String type, TableInfo table, Date date) {
        this.id = id;
        this.numero_order = numero_order;
        this.type = type;
        this.table = table;
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getNumero_order() {
        return numero_order;
    }

    public void setNumero_order(int numero_order) {
        this.numero_order = numero_order;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public TableInfo getTable() {
        return table;
    }

    public void setTable(TableInfo table) {
        this.table = table;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public List<TicketLineInfo> getLines() {
        return lines;
    }

    public void setLines(List<TicketLineInfo> lines) {
        this.lines = lines;
    }

    public int getLinesCount() {
        return lines.size();
    }

    /** Les lignes qui ne sont pas entièrement payées. */
    public int getLinesNoPaidCount() {
        int count = 0;
        for (TicketLineInfo line : lines) {
            // Compares paid units with quantity: a line of 3 with 2 paid counts, while a line of 3
            // with 3 paid, or with more than 3 paid, does not.
            if (line.getUnits_paid() < line.getMultiply()) {
                count++;
            }
        }
        return count;
    }

    public double getTotal() {
        // Sums each line's getValue, supplements included; an empty ticket gives 0.0.
        double total = 0.0;
        for (TicketLineInfo line : lines) {
            total += line.getValue();
        }
        return total;
    }

    public String printTotalOrder() {
        return Formats.CURRENCY.formatValue(getTotal());
    }
}
