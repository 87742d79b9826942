/*
 * Chart-line mouse handler that enlarges its inherited tooltip to a 16px font, showing it at the
 * pointer on enter or click and hiding it on every other mouse event.
 */
package com.telvozo.events;

import javafx.scene.Node;
import javafx.scene.input.MouseEvent;

public class ClickTooltip extends EventMouseChartLine {

    public ClickTooltip(Node m_node, String key_y, Number value_x, String m_title) {
        super(m_node, key_y, value_x, m_title);
        // Needs the tooltip built by super first.
        m_toTooltip.setStyle("-fx-font-size: 16px;");
    }

    @Override
    public void handle(MouseEvent event) {
        String eventType = event.getEventType().getName();
        if (eventType.equals("MOUSE_ENTERED") || eventType.equals("MOUSE_CLICKED")) {
            m_toTooltip.show(m_node, event.getScreenX(), event.getScreenY());
        } else {
            System.out.println("**#*#**#*#*#*#*#*#*#*#*#");
            m_toTooltip.hide();

        }
    }
}
