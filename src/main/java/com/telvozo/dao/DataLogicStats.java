/*
 * Sums the value of ticket lines from paid tickets whose payment time falls between two dates,
 * grouped either by product category or by hour of day. Both queries go through map, which runs
 * them on the Session and turns each result row into one key and amount entry. The row order set
 * by each ORDER BY is kept.
 */
package com.telvozo.dao;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.data.loader.Session;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Statistiques des ventes payées entre deux dates.
 */
public class DataLogicStats {

    protected final Session s;

    public DataLogicStats(Session s) {
        this.s = s;
    }

    /** Catégorie -> montant vendu, du plus fort au plus faible. */
    public Map<String, Double> getRankCategories(Date from, Date to) throws BasicException {
        // The DataLogicSales.LINE_VALUE expression is inlined inside SUM. BETWEEN includes both
        // ends, and Session binds the Date bounds as Timestamps, so a ticket paid exactly at to is
        // counted.
        return map("SELECT c.name, SUM(" + DataLogicSales.LINE_VALUE + ") total FROM ticket_lines l"
                + " JOIN tickets t ON t.id = l.ticket_id JOIN products p ON p.id = l.product_id JOIN categories c ON c.id = p.category_id"
                + " WHERE t.status = 'paid' AND t.date_paid BETWEEN ? AND ? GROUP BY c.name ORDER BY total DESC", dr -> dr.getString(1), from, to);
    }

    /** Heure du jour (0-23) -> montant vendu. */
    public Map<Integer, Double> loadSatisticByHour(Date from, Date to) throws BasicException {
        // Hours with no paid sale give no row and so no map entry: sales at 9 and 14 only give two
        // entries, 9 and 14.
        return map("SELECT HOUR(t.date_paid) h, SUM(" + DataLogicSales.LINE_VALUE + ") FROM ticket_lines l"
                + " JOIN tickets t ON t.id = l.ticket_id WHERE t.status = 'paid' AND t.date_paid BETWEEN ? AND ?"
                + " GROUP BY h ORDER BY h", dr -> dr.getInt(1), from, to);
    }

    @SuppressWarnings("unchecked")
    private <K> Map<K, Double> map(String sql, SerializerRead key, Object... params) throws BasicException {
        // Each row becomes a two-element array: the key read by the given serializer, and the sum
        // from column 2.
        List<Object[]> rows = s.list(sql, dr -> new Object[]{key.readValues(dr), dr.getDouble(2)}, params);
        // LinkedHashMap keeps the SQL row order. The cast to K is unchecked, so a wrong key type
        // only fails where the caller uses the key.
        Map<K, Double> result = new LinkedHashMap<>();
        for (Object[] row : rows) {
            result.put((K) row[0], (Double) row[1]);
        }
        return result;
    }
}
