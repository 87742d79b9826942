/*
 * Builds a borderless, always-on-top message window sized to its text and places it in the usable
 * screen area. A one-shot timer closes it together with its owner frame.
 */
package com.telvozo.pos.notify;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.GraphicsEnvironment;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Petite fenêtre sans bordure qui affiche un message (vert : succès, rouge : erreur) à la
 * position demandée et se ferme seule après la durée donnée.
 */
public class NotifyWindow extends JWindow {

    public NotifyWindow(JFrame owner, NotifyType type, String message, int durationMs, NPosition position) {
        super(owner);
        JTextArea text = new JTextArea(message);
        text.setEditable(false);
        text.setForeground(Color.WHITE);
        text.setBackground(type == NotifyType.SUCCESS_NOTIFICATION ? new Color(46, 125, 50) : new Color(198, 40, 40));
        text.setBorder(BorderFactory.createEmptyBorder(12, 16, 12, 16));
        getContentPane().add(text, BorderLayout.CENTER);
        pack();
        // Keeps the packed height but widens the window to at least 300 pixels.
        setSize(new Dimension(Math.max(getWidth(), 300), getHeight()));
        // Maximum window bounds exclude areas such as the taskbar, so the window lands within the
        // usable part of the screen.
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        int y = position == NPosition.CENTER ? screen.y + (screen.height - getHeight()) / 2 : screen.y + screen.height - getHeight() - 20;
        // Example: a usable area of 1920 x 1040 at the origin and a 300 x 60 window at
        // BOTTOM_RIGHT give x = 1920 - 300 - 20 = 1600 and y = 1040 - 60 - 20 = 960.
        int x = position == NPosition.CENTER ? screen.x + (screen.width - getWidth()) / 2
                : position == NPosition.BOTTOM_LEFT ? screen.x + 20 : screen.x + screen.width - getWidth() - 20;
        setLocation(x, y);
        setAlwaysOnTop(true);
        Timer timer = new Timer(durationMs, e -> {
            dispose();
            // The owner is disposed too, so a caller can pass a fresh JFrame that is released with
            // the notification.
            owner.dispose();
        });
        timer.setRepeats(false);
        // Showing the window and starting the timer are deferred to the event dispatch thread.
        SwingUtilities.invokeLater(() -> {
            setVisible(true);
            timer.start();
        });
    }
}
