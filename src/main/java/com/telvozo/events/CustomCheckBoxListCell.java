/*
 * List cell that displays a CheckBoxCell as its graphic and converts vertical mouse drags into
 * scroll requests through CustomBasketScrollEvent. The press handler stores the scene Y, and every
 * drag sends the distance from that stored Y and then replaces it, so each request is an
 * incremental step.
 */
package com.telvozo.events;

import com.telvozo.components.CheckBoxCell;

import javafx.event.EventHandler;
import javafx.event.EventTarget;
import javafx.scene.control.ListCell;
import javafx.scene.input.MouseEvent;

public class CustomCheckBoxListCell extends ListCell<CheckBoxCell> {

    private double lastYposition = 0;

    public CustomCheckBoxListCell() {
        setOnMousePressed(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                lastYposition = event.getSceneY();
                if (isEmpty()) {
                    // Consuming here stops presses on empty rows from reaching later handlers.
                    event.consume();
                }
            }
        });

        // turn vertical drags into scroll events for the list
        setOnMouseDragged(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                double newYposition = event.getSceneY();
                double diff = newYposition - lastYposition;
                lastYposition = newYposition;
                CustomBasketScrollEvent cse = new CustomBasketScrollEvent();
                // Truncation toward zero means a -2.6 pixel move becomes -2, and the remainder is
                // dropped.
                cse.fireVerticalScroll((int) diff, CustomCheckBoxListCell.this, (EventTarget) event.getSource());
            }
        });
    }

    @Override
    protected void updateItem(CheckBoxCell item, boolean empty) {

        super.updateItem(item, empty);
        System.out.println("updateItem " + item + " : " + empty);
        if (item != null && !empty) {
            this.setGraphic(item);
        }
        // A reused cell would otherwise keep the graphic of its previous row.
        if (empty) {
            this.setGraphic(null);
        }
    }
}
