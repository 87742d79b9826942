package com.telvozo.pos.payment;

import static com.telvozo.pos.sales.ScreensTest.notified;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.pos.util.Pty;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

class TpeTest {

    private static int indexOf(byte[] bytes, int b) {
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == b) {
                return i;
            }
        }
        return -1;
    }

    @Test
    void amountGoesToTheTerminalInCents() throws Exception {
        try (Pty terminal = new Pty("tpe")) {
            CompletableFuture<Void> payment = CompletableFuture.runAsync(() -> new TPE(terminal.name).initAndSend(1.15));
            terminal.await(b -> indexOf(b, 0x05) >= 0);
            terminal.send((byte) 0x06);
            terminal.await(b -> b.length >= indexOf(b, 0x05) + 30); // ENQ STX, 26 characters, ETX LRC
            terminal.send((byte) 0x06);
            payment.get(10, TimeUnit.SECONDS);

            String message = "02" + "00000115" + "1" + "1" + "0" + "978" + "0000000000";
            int lrc = 0x03;
            for (byte c : message.getBytes(StandardCharsets.US_ASCII)) {
                lrc ^= c;
            }
            ByteArrayOutputStream expected = new ByteArrayOutputStream();
            expected.write(new byte[]{0x05, 0x02});
            expected.write(message.getBytes(StandardCharsets.US_ASCII));
            expected.write(new byte[]{0x03, (byte) lrc, 0x04});
            byte[] sent = terminal.await(b -> b[b.length - 1] == 0x04);
            assertArrayEquals(expected.toByteArray(), Arrays.copyOfRange(sent, indexOf(sent, 0x05), sent.length));
        }
    }

    @Test
    void amountWithCaisseGoesInAControlFrame() throws Exception {
        try (Pty terminal = new Pty("tpeamount")) {
            TPE tpe = new TPE(terminal.name);
            tpe.init(9600, 7, 1, 0);
            CompletableFuture<Void> payment = CompletableFuture.runAsync(() -> {
                try {
                    tpe.sendAmount(2, 1.15);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            });
            String message = "02" + "00000115" + "1" + "1" + "0" + "978" + "          ";
            int lrc = 0x03;
            for (byte c : message.getBytes(StandardCharsets.US_ASCII)) {
                lrc ^= c;
            }
            String frame = "\u0005\u0002" + message + "\u0003" + (char) lrc;
            assertEquals(frame, new String(terminal.await(b -> b.length >= frame.length()), StandardCharsets.US_ASCII));
            terminal.send((byte) 0x06, (byte) 0x06); // no line end follows
            payment.get(10, TimeUnit.SECONDS);
        }
    }

    @Test
    void transactionResultAnswersTheFramesThatFollowEnq() throws Exception {
        try (Pty terminal = new Pty("tperesult")) {
            TPE tpe = new TPE(terminal.name);
            tpe.init(9600, 7, 1, 0);
            CompletableFuture<Integer> result = CompletableFuture.supplyAsync(() -> {
                try {
                    return tpe.getTransactionResult();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            terminal.send((byte) 0x05);
            terminal.await(b -> b.length >= 1);
            Thread.sleep(300);
            terminal.send("\u0002020\u00031".getBytes(StandardCharsets.US_ASCII)); // STX, caisse 02, status 0 (accepted), ETX, LRC
            assertArrayEquals(new byte[]{0x06, 0x06}, terminal.await(b -> b.length >= 2));
            Thread.sleep(300);
            terminal.send((byte) 0x04);
            assertEquals(1, result.get(10, TimeUnit.SECONDS));
            tpe.close();
        }
    }

    @Test
    void unknownPortShowsTheErrorAndSendsNothing() throws Exception {
        try (Pty terminal = new Pty("tpe")) {
            new TPE(terminal.name + "-absent").initAndSend(1.15);
            SwingUtilities.invokeAndWait(() -> { });
            assertTrue(notified("Erreur de connexion au TPE"));
            Thread.sleep(300);
            assertEquals(0, terminal.received().length);
        }
    }

    @Test
    void tpeCommunicationAnswersPongToPing() throws Exception {
        try (Pty terminal = new Pty("tpecom")) {
            TpeCommunication communication = new TpeCommunication(terminal.name);
            terminal.send("ping\n".getBytes(StandardCharsets.US_ASCII));
            assertEquals("pong", new String(terminal.await(b -> b.length >= 4), StandardCharsets.US_ASCII));
            communication.close();
        }
    }
}
