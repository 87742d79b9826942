/*
 * Where a notification window is placed on screen, as read by NotifyWindow.
 */
package com.telvozo.pos.notify;

public enum NPosition {
    CENTER,
    BOTTOM_RIGHT,
    BOTTOM_LEFT
}
