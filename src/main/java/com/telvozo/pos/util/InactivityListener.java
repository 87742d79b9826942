/*
 * Watches for user inactivity. start arms a one-shot Swing Timer and registers this object as a
 * global AWT listener for key, mouse and mouse-motion events, and each such event restarts the
 * timer. When the delay passes with no event, fire unregisters the listener and runs the action
 * once. Watching resumes only when start is called again.
 */
package com.telvozo.pos.util;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import javax.swing.Action;
import javax.swing.Timer;

/**
 * Lance l'action quand aucun événement clavier ou souris n'est venu pendant le délai.
 */
public class InactivityListener implements AWTEventListener {

    private final Action action;
    private final Timer timer;

    public InactivityListener(Action action, int delayMs) {
        this.action = action;
        this.timer = new Timer(delayMs, e -> fire());
        // Without this the timer would fire again every delayMs, even after fire has run.
        this.timer.setRepeats(false);
    }

    private void fire() {
        // Stopping first unregisters the listener, so events that happen during the action cannot
        // re-arm the timer; the action therefore runs only once per start.
        stop();
        action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "inactivity"));
    }

    public void start() {
        timer.restart();
        // Restarting before registering means a second start call only resets the countdown.
        Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK
                | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    public void stop() {
        timer.stop();
        Toolkit.getDefaultToolkit().removeAWTEventListener(this);
    }

    @Override
    public void eventDispatched(AWTEvent event) {
        // Any key, mouse or motion event pushes the deadline a full delay forward.
        timer.restart();
    }
}
