package printerstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for a network receipt printer, which can't be had here: a raw TCP server on a loopback
 * port (as a printer listens on 9100) that takes each connection's bytes until the sender closes
 * and keeps them as one printed job. Its text is read back as GBK with the control codes shown as
 * {@code <1B>} (ESC, GS ... in hex); connections that send nothing (link tests) print nothing.
 * Setting (system property): {@code printer.port} (default 9100; 0 = any free port).
 */
public class PrinterServer {
    private static PrinterServer running;

    private final List<byte[]> jobs = new ArrayList<>();
    private ServerSocket server;

    /** Starts the server of the settings once per process and returns it. */
    public static synchronized PrinterServer startFromSettings() throws IOException {
        if (running == null) {
            PrinterServer printer = new PrinterServer();
            printer.start(Integer.getInteger("printer.port", 9100));
            running = printer;
        }
        return running;
    }

    public void start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
                    ByteArrayOutputStream job = new ByteArrayOutputStream();
                    in.transferTo(job);
                    if (job.size() > 0) {
                        synchronized (jobs) {
                            jobs.add(job.toByteArray());
                            jobs.notifyAll();
                        }
                    }
                } catch (IOException e) {
                    // closed, or the sender went away: the next connection is taken
                }
            }
        }, "printer-replacement");
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() throws IOException {
        server.close();
        synchronized (PrinterServer.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The jobs printed so far, as text. */
    public List<String> getPrinted() {
        List<String> texts = new ArrayList<>();
        synchronized (jobs) {
            for (byte[] job : jobs) {
                texts.add(toText(job));
            }
        }
        return texts;
    }

    /** Waits up to timeoutMillis until count jobs were printed; the jobs printed by then. */
    public List<String> awaitPrinted(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (jobs) {
            while (jobs.size() < count && System.currentTimeMillis() < end) {
                jobs.wait(Math.max(1, end - System.currentTimeMillis()));
            }
        }
        return getPrinted();
    }

    private static String toText(byte[] job) {
        StringBuilder text = new StringBuilder();
        for (char c : new String(job, Charset.forName("GBK")).toCharArray()) {
            if (c < 0x20 && c != '\n') {
                text.append(String.format("<%02X>", (int) c));
            } else {
                text.append(c);
            }
        }
        return text.toString();
    }
}
