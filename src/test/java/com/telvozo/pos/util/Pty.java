package com.telvozo.pos.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.Predicate;

/**
 * Two pseudo-terminals linked by socat: the program opens {@link #name} (a link in target/, named
 * to gnu.io by gnu.io.rxtx.SerialPorts), the test plays the device on the other end.
 */
public class Pty implements AutoCloseable {

    public final String name;
    private final File far;
    private final Process socat;
    private final OutputStream out;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    public Pty(String device) throws Exception {
        name = "target/" + device + ProcessHandle.current().pid();
        far = new File(name + "-device");
        new File("target").mkdirs();
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + name, "pty,raw,echo=0,link=" + far)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (int i = 0; i < 100 && !(new File(name).exists() && far.exists()); i++) {
            Thread.sleep(50);
        }
        System.setProperty("gnu.io.rxtx.SerialPorts", name);
        out = new FileOutputStream(far);
        InputStream in = new FileInputStream(far);
        Thread reader = new Thread(() -> {
            try {
                for (int b; (b = in.read()) >= 0; ) {
                    synchronized (received) {
                        received.write(b);
                    }
                }
            } catch (IOException closed) {
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** What the program has sent so far. */
    public byte[] received() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    /** Waits (10 s at most) until what the program sent satisfies done, and returns it. */
    public byte[] await(Predicate<byte[]> done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.test(received()); i++) {
            Thread.sleep(50);
        }
        return received();
    }

    /** Sends bytes to the program, as the device would. */
    public void send(byte... bytes) throws IOException {
        out.write(bytes);
        out.flush();
    }

    @Override
    public void close() throws Exception {
        socat.destroy();
        socat.waitFor();
        out.close();
        new File(name).delete();
        far.delete();
    }
}
