/*
 * Feeds one weight line to a BalanceListener through a pseudo-terminal standing in for the scale,
 * and checks that the listener writes the formatted weight onto a JavaFX button.
 */
package com.telvozo.pos.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import javafx.application.Platform;
import javafx.scene.control.Button;
import org.junit.jupiter.api.Test;

class BalanceListenerTest {

    @Test
    void scaleLineSetsTheWeightOnTheButton() throws Exception {
        // Startup throws when an earlier test has already started the JavaFX platform, and that
        // case is ignored.
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
        }
        try (Pty scale = new Pty("balance")) {
            Button button = new Button();
            BalanceListener listener = new BalanceListener(scale.name, button, 0.0);
            listener.start();
            scale.send("ST,GS,   1.234kg\r\n".getBytes(StandardCharsets.US_ASCII));
            // The button text changes asynchronously, so the loop polls for up to 5 s (100 × 50
            // ms).
            for (int i = 0; i < 100 && !"1.234 Kg".equals(button.getText()); i++) {
                Thread.sleep(50);
            }
            assertEquals("1.234 Kg", button.getText());
            // The thread is stopped and joined before the pseudo-terminal closes.
            listener.stopThread();
            listener.interrupt();
            listener.join();
        }
    }
}
