/*
 * A left-aligned FlowLayout panel whose preferred size is worked out from its parent's width.
 * Wrapped rows therefore add height instead of width, which lets a vertical scroll pane size it by
 * its number of rows.
 */
package com.telvozo.beans;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import javax.swing.JPanel;

/**
 * Panneau dont les composants passent à la ligne selon sa largeur : sa hauteur préférée suit
 * le nombre de lignes, pour défiler verticalement dans un JScrollPane.
 */
public class JFlowPanel extends JPanel {

    public JFlowPanel() {
        super(new FlowLayout(FlowLayout.LEFT));
    }

    @Override
    public Dimension getPreferredSize() {
        // Without a sized parent (none yet, or width 0 before layout), the FlowLayout's usual
        // single-row size is returned.
        int width = getParent() != null ? getParent().getWidth() : 0;
        if (width <= 0) {
            return super.getPreferredSize();
        }
        FlowLayout layout = (FlowLayout) getLayout();
        Insets insets = getInsets();
        int x = insets.left + layout.getHgap(), y = insets.top + layout.getVgap(), rowHeight = 0;
        for (Component c : getComponents()) {
            Dimension d = c.getPreferredSize();
            // Wraps when the component would cross the right inset, but never on the first
            // component of a row, so a component wider than the panel still sits alone on its own
            // row.
            if (x + d.width > width - insets.right && x > insets.left + layout.getHgap()) {
                x = insets.left + layout.getHgap();
                y += rowHeight + layout.getVgap();
                rowHeight = 0;
            }
            x += d.width + layout.getHgap();
            rowHeight = Math.max(rowHeight, d.height);
        }
        // Example: width 300, no insets, gaps of 5, three 120x30 components. The third wraps at x
        // 255, giving two rows, so the height is 40 + 30 + 5 = 75.
        return new Dimension(width, y + rowHeight + layout.getVgap() + insets.bottom);
    }
}
