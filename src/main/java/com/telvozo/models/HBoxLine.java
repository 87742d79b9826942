/*
 * Builds a one-row grid cell, sized to 27% of the screen width, that shows a ticket line's text
 * and price with its paid units, or a bare name with an optional price, and adds that grid as the
 * cell's only child.
 */
package com.telvozo.models;

import com.telvozo.components.HBoxCell;
import com.telvozo.format.Formats;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.AppVarUtils;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class HBoxLine extends HBoxCell{
    /**
     * Set only by the ticket-line constructor; the two String constructors leave it null.
     */
    TicketLineInfo line;
    Label label = new Label();
    Label labelUnit = new Label();
    Label labelPrice = new Label();
    Button btnImage = new Button();
    private GridPane pane = new GridPane();        
    
    // paid line : 
    public HBoxLine(TicketLineInfo line) {
        this.line = line;   
        // Column widths are fractions of this width: on a 1000-pixel screen the pane is 270, name
        // 135, price 54, button and units 27 each.
        pane.setPrefWidth(AppVarUtils.getScreenDimension().getWidth() * 0.27);
        label.setText(line.printPanier());     
        labelPrice.setText(line.printValueProduct()); 
        
        label.setPrefWidth(pane.getPrefWidth()* 0.5);
        labelPrice.setPrefWidth(pane.getPrefWidth()* 0.20);
        labelUnit.setPrefWidth(pane.getPrefWidth() * 0.1);
        btnImage.setPrefWidth(pane.getPrefWidth() * 0.1);
        // Units paid over the line's multiply, both formatted by Formats.INT.
        labelUnit.setText(Formats.INT.formatValue(line.getUnits_paid())+"/"+Formats.INT.formatValue(line.getMultiply()));
        HBox.setHgrow(label, Priority.ALWAYS);
        btnImage.setText("$");
        btnImage.getStyleClass().add("btn_paid_list");
        pane.add(label, 0, 0);
        pane.add(labelPrice, 1, 0);
        // With nothing paid, columns 2 and 3 stay empty and only name and price show.
        if(line.getUnits_paid() != 0) {
            pane.add(btnImage, 2, 0);
            pane.add(labelUnit, 3, 0);
        } 
        getChildren().addAll(pane);
    }
    
    public HBoxLine(String name) {
        pane.setPrefWidth(AppVarUtils.getScreenDimension().getWidth() * 0.27);
        label.setText(name);
        // The name gets 60% here, against 50% for a ticket line, since no paid columns follow it.
        label.setPrefWidth(pane.getPrefWidth()* 0.6);
        pane.add(label, 0, 0);
        getChildren().addAll(pane);
    }
     
    public HBoxLine(String name, String price) {
        pane.setPrefWidth(AppVarUtils.getScreenDimension().getWidth() * 0.27);
         label.setText(name);
         labelPrice.setText(price);
         label.setPrefWidth(pane.getPrefWidth()* 0.6);
        labelPrice.setPrefWidth(pane.getPrefWidth()* 0.2);
        pane.add(label, 0, 0);
        pane.add(labelPrice, 1, 0);
        getChildren().addAll(pane);
    }
     
        
}
