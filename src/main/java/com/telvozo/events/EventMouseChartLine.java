/*
 * Mouse handler tied to one chart node. It builds a tooltip from the title and shows it at the
 * pointer's screen position on enter or click, hiding it on every other mouse event routed to it.
 */
package com.telvozo.events;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;

public class EventMouseChartLine implements EventHandler<MouseEvent> {

    protected Node m_node;
    protected String key_y;
    protected Number value_x;
    protected String m_title;
    /**
     * Created once in the constructor and reused for every show and hide; subclasses restyle it.
     */
    protected Tooltip m_toTooltip;

    public EventMouseChartLine(Node m_node,String key_y, Number value_x,String m_title) {
        this.m_node=m_node;
        this.key_y=key_y;
        this.value_x=value_x;
        this.m_title=m_title;
        m_toTooltip = new Tooltip(m_title);
    }

    @Override
    public void handle(MouseEvent event) {
        String eventType= event.getEventType().getName();
        if (eventType.equals("MOUSE_ENTERED") || eventType.equals("MOUSE_CLICKED")) {
            System.out.println("+++=====================");
            m_toTooltip.show(m_node, event.getScreenX(), event.getScreenY());
        } else {
            System.out.println("bbbbbbbbbbbbbbb");
            m_toTooltip.hide();

        }
    }
    
    
}
