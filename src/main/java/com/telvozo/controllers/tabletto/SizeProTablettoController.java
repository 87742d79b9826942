/*
 * Shows one button per available size of a product and hands the chosen size to the parent's main
 * controller. init must run before the view is used: it stores the product, the parent and the
 * size list, resets the result and builds the buttons.
 */
package com.telvozo.controllers.tabletto;

import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductSizeInfo;

import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.GridPane;

public class SizeProTablettoController {

    private Object[] result;
    private List<ProductSizeInfo> listSize;

    @FXML
    GridPane pane_size;
    private ProductInfoExt product;
    private TablettoController parentPane;

    public SizeProTablettoController() {
    }

    public void init(TablettoController parentPane, ProductInfoExt product, List<ProductSizeInfo> listSize) {
        this.product = product;
        this.parentPane = parentPane;
        this.listSize = listSize;
        // The result keeps the default pair {null, false} until a size button is clicked.
        result = new Object[2];
        result[0] = null;
        result[1] = false;
        loadPaneSize();
    }

    public Object[] getResult() {
        return result;
    }

    private void loadPaneSize() {
        pane_size.getChildren().clear();
        int index = 0;
        double widthPanel = 500;
        double height = 200;
        for (ProductSizeInfo productSize : listSize) {
            Button btnSize = new Button();
            // The stored label "junior" is displayed capitalized, and any other label is displayed
            // as stored.
            btnSize.setText(productSize.getLabel_size().equals("junior")?"Junior":productSize.getLabel_size());
            btnSize.getStyleClass().add("btn_size");
            btnSize.getStyleClass().add("bg-white");
            btnSize.getStyleClass().add("text-size-18");
            btnSize.setPrefHeight(height * 0.6);
            // The 500-wide row is split evenly, so four sizes give buttons 125 wide, all 120 high
            // (60% of 200).
            btnSize.setPrefWidth(widthPanel / listSize.size());
            btnSize.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    // Slot 0 gets the chosen size and slot 1 is overwritten with the product
                    // itself, replacing the initial false.
                    result[0] = productSize;
                    result[1] = product;
                    parentPane.getMainController().loadAfterSizeView(result);
                }
            });
            pane_size.add(btnSize, index, 0);
            index++;
        }
    }

}
