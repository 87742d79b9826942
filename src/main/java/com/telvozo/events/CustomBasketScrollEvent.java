/*
 * Builds a synthetic JavaFX SCROLL event that carries only a vertical delta and fires it at a
 * target, so the target's scroll handlers react as they would to a wheel scroll. Position,
 * modifiers, horizontal delta, text units, touch count and pick result are all left empty.
 */
package com.telvozo.events;

import javafx.event.Event;
import javafx.event.EventTarget;
import javafx.scene.input.ScrollEvent;

/**
 * Transforme un glissement vertical dans une liste en défilement de cette liste.
 */
public class CustomBasketScrollEvent {

    public void fireVerticalScroll(int deltaY, Object source, EventTarget target) {
        ScrollEvent scrollEvent = new ScrollEvent(source, target, ScrollEvent.SCROLL,
                0, 0, 0, 0,
                false, false, false, false, false, false,
                0, deltaY, 0, 0,
                ScrollEvent.HorizontalTextScrollUnits.NONE, 0,
                ScrollEvent.VerticalTextScrollUnits.NONE, 0,
                0, null);
        Event.fireEvent(target, scrollEvent);
    }
}
