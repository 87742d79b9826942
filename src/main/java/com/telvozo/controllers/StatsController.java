/*
 * Shows sales statistics for the range set in two date pickers. initialize sets both pickers to
 * today and draws once. initalizeAction wires the validate button to redraw. Each draw reloads
 * hourly sales into a line chart with hover tooltips, and the category ranking into a numbered
 * list. A data error is logged and stops the refresh where it happened.
 */
package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicStats;
import com.telvozo.events.ClickTooltip;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppView;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.ListView;

/**
 * Les statistiques entre deux dates : les ventes par heure (courbe dont chaque point montre son
 * montant) et le classement des catégories.
 */
public class StatsController {

    @FXML
    DatePicker date_from;
    @FXML
    DatePicker date_to;
    @FXML
    Button btn_valider;
    @FXML
    LineChart<String, Number> chart_hours;
    @FXML
    ListView<String> list_categories;

    private DataLogicStats dlStats;

    public void initialize(AppView app, Scene scene) throws BasicException {
        dlStats = (DataLogicStats) app.getBean("com.telvozo.dao.DataLogicStats");
        date_from.setValue(LocalDate.now());
        date_to.setValue(LocalDate.now());
        initializer();
    }

    /**
     * Replaces any action on the validate button with a refresh using the current picker values.
     */
    public void initalizeAction() {
        btn_valider.setOnAction(e -> initializer());
    }

    /** Relit les ventes par heure et le classement des catégories pour les dates choisies. */
    public void initializer() {
        ZoneId zone = ZoneId.systemDefault();
        Date from = Date.from(date_from.getValue().atStartOfDay(zone).toInstant());
        // The end bound is the last millisecond of the chosen end day, so both days are inclusive.
        // Picking the 3rd to the 4th covers the 3rd at 00:00 through the 4th at 23:59:59.999.
        Date to = Date.from(date_to.getValue().plusDays(1).atStartOfDay(zone).toInstant().minusMillis(1));
        try {
            XYChart.Series<String, Number> series = new XYChart.Series<>();
            series.setName("Ventes par heure");
            // Points follow the map's iteration order and are labelled like 14h; the category axis
            // keeps that order.
            for (Map.Entry<Integer, Double> hour : dlStats.loadSatisticByHour(from, to).entrySet()) {
                series.getData().add(new XYChart.Data<>(hour.getKey() + "h", hour.getValue()));
            }
            // The series must join the chart before the loop below, because the line chart creates
            // each point's node only when the series is added.
            chart_hours.getData().setAll(List.of(series));
            for (XYChart.Data<String, Number> point : series.getData()) {
                ClickTooltip tooltip = new ClickTooltip(point.getNode(), point.getXValue(), point.getYValue(),
                        point.getXValue() + " : " + Formats.CURRENCY.formatValue(point.getYValue()));
                // The same ClickTooltip instance handles both the enter and the exit events of a
                // point.
                point.getNode().setOnMouseEntered(tooltip);
                point.getNode().setOnMouseExited(tooltip);
            }
            List<String> ranking = new ArrayList<>();
            for (Map.Entry<String, Double> category : dlStats.getRankCategories(from, to).entrySet()) {
                // The rank is taken from the list size before adding, so entries read 1., 2., 3.
                // in the map's iteration order.
                ranking.add((ranking.size() + 1) + ". " + category.getKey() + " : " + Formats.CURRENCY.formatValue(category.getValue()));
            }
            list_categories.getItems().setAll(ranking);
        } catch (BasicException ex) {
            Logger.getLogger(StatsController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
