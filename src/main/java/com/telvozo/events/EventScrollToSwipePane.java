/*
 * A single handler instance keeps press position and time across events, so the same object must
 * receive both the press and the release of a gesture. Clicks, moves, drags, enters and exits only
 * produce console output.
 */
package com.telvozo.events;

import java.util.Date;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.event.EventTarget;
import javafx.scene.input.MouseDragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;

/**
 * Turns a press/release mouse gesture into a ScrollEvent fired at the event target,
 * using the distance between the press and release positions as the scroll delta.
 */

public class EventScrollToSwipePane implements EventHandler {

    /**
     * Scene position of the last press or of the last dispatched release; both start at 0.
     */
    private double lastYposition = 0;
    private double lastXposition = 0;
    /**
     * Epoch milliseconds of the last press. It stays 0 until a press arrives, so a release seen
     * first passes the 100 ms test and scrolls by its full scene coordinates.
     */
    private long lastTimePressed = 0;

    @Override
    public void handle(Event event) {
        String text = "";
        String eventType = event.getEventType().toString();

        MouseEvent m_event = null;
        MouseDragEvent m_dragEvent = null;

        if (event instanceof MouseEvent) {
            m_event = (MouseEvent) event;
        } else if (event instanceof MouseDragEvent) {
            m_dragEvent = (MouseDragEvent) event;
        }

        switch (eventType) {
            case "MOUSE_CLICKED":
                text = "Mouse Clicked";
                if(m_event != null){
                    long currentReleased = new Date().getTime();
                    System.out.println("MOUSE_CLICKED : x/y : "+m_event.getSceneX() + ","+m_event.getSceneY()+" | "+currentReleased);
                }
                break;
            case "MOUSE_ENTERED":
                text = "Mouse entedered";
                break;
            case "MOUSE_EXITED":
                text = "Mouse exited";
                break;
            case "MOUSE_DRAGGED":
                text = "Mouse dragged";
                break;
            case "MOUSE_MOVED":
                text = "Mouse mouved";
                break;
            case "MOUSE_RELEASED":
                text = "Mouse releasead";
                if (m_event != null) {
                    long currentReleased = new Date().getTime();
                    System.out.println("MOUSE_RELEASED : x/y : "+m_event.getSceneX() + ","+m_event.getSceneY()+" | "+currentReleased+ " = "+(currentReleased - lastTimePressed));
                    // only gestures held longer than 100 ms become a scroll
                    if (currentReleased-lastTimePressed > 100) {
                     // Example: a press at y=300 followed by a release at y=180 250 ms later gives
                     // deltaY = -120. A 60 ms tap sends nothing.
                     dispatchEventScroll(m_event.getSource(), m_event.getTarget(),m_event.getSceneX(),m_event.getSceneY());
                    }
                }

                break;
            case "MOUSE_PRESSED":
                text = "Mouse pressed";
                if (m_event != null) {
                    lastYposition = m_event.getSceneY();
                    lastXposition = m_event.getSceneX();
                    lastTimePressed = new Date().getTime();
                }

                break;

            default:
                text = "Evento desconhecido: " + eventType;
                break;
        }

        System.out.println("event mouse " + text);
        System.out.println("x/y : "+lastXposition + ","+lastYposition);
    }

    private void dispatchEventScroll(Object source, EventTarget target,double newXposition, double newYposition) {
             // Deltas are release minus press, so dragging up or left gives negative values.
             double deltaY = newYposition - lastYposition;
            double deltaX = newXposition - lastXposition;
            
        // Moving the baseline to the release point means a later release without a new press
        // measures from here.
        lastYposition = newYposition;
        lastXposition = newXposition;
            // Only the delta and text-delta fields carry data. Scene and screen coordinates, total
            // deltas and touch count are zero, and the pick result is null, so handlers get
            // meaningful values only from the deltas.
            ScrollEvent newScrollEvent = new ScrollEvent(
                    source, target,
                    ScrollEvent.SCROLL,
                    0, 0,
                    0, 0,
                    false, false, false, false,
                    false, false,
                    deltaX, deltaY,
                    0.0, 0.0,
                    ScrollEvent.HorizontalTextScrollUnits.CHARACTERS,
                    deltaX,
                    ScrollEvent.VerticalTextScrollUnits.NONE,
                    deltaY,
                    0, null);
            // Dispatched straight to the original target, so the scroll travels that target's own
            // event chain.
            Event.fireEvent(target, newScrollEvent);
                      System.out.println("DeltaX/Y : "+deltaX+","+deltaY);

    }

}
