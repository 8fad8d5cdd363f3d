package sync;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import app.kds.ConfigStore;
import app.kds.KdsSettings;
import cn.valririo.www.mo.kdsV2Valririo.LanSyncRole;
import cn.valririo.www.util.ClickUtil;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

/**
 * KDS 主分机局域网同步：一台 KDS 为主机（HOST），其余为分机（CLIENT），共享同一份订单状态。
 * <p>
 * Discovery: a client sends a probe by UDP to the address and port of the settings
 * lan_sync_discovery_address (default the LAN broadcast) and lan_sync_discovery_port; the host answers
 * from its own address. Link: TCP on the port of the setting lan_sync_port, one JSON text per line, both
 * ways. Each event fires both callback members of its pair; callbacks run on worker threads.
 */
public class LanSyncController {

    /** LAN events; the main screen and the setup screen each override their own set of names. */
    public interface LanSyncCallback {
        default void onHostStarted() {}
        default void onBecameHost() {}
        default void onHostFound(String host) {}
        default void onConnectingToHost(String host) {}
        default void onConnected(String host) {}
        default void onConnectedToHost(String host) {}
        default void onConnectFailed() {}
        default void onConnectionError(String reason) {}
        default void onDisconnected(String reason) {}
        default void onClientDisconnected() {}
        default void onRetrying(int attempt, int nextRetrySec) {}
        default void onRetryScheduled(int attempt, int nextRetrySec) {}
        default void onClientJoined(String clientId) {}
        default void onJsonReceived(String json) {}
        default void onMessage(String json) {}
    }

    private static final String DISCOVER_TEXT = "kds_lan_discover";
    private static final String HOST_TEXT = "kds_lan_host";
    private static final int RETRY_SEC = 3;
    private static final int DISCOVER_WAIT_MS = 1500;
    private static final int CONNECT_TIMEOUT_MS = 3000;

    private final LanSyncCallback callback;
    private final List<Link> clients = new CopyOnWriteArrayList<>();
    private volatile ServerSocket server;
    private volatile DatagramSocket discoveryAnswerer;
    private volatile Link hostLink;
    private volatile Thread clientThread;
    /** The host IP the client was given, null when it searches. */
    private String clientIp;
    private volatile LanSyncRole role = LanSyncRole.NONE;
    /** Raised by every start and stop; a worker of an older session ends without callbacks. */
    private volatile int session;

    public LanSyncController(BaseActivity activity, LanSyncCallback callback) {
        this.callback = callback;
    }

    /** Listens for clients and answers discovery; saves role HOST and this machine's IP. */
    public synchronized void startHost() {
        stop();
        ServerSocket listener = null;
        DatagramSocket answerer = null;
        try {
            listener = new ServerSocket();
            listener.setReuseAddress(true);
            listener.bind(new InetSocketAddress(port("lan_sync_port", 9527)));
            answerer = new DatagramSocket(null);
            answerer.setReuseAddress(true);
            answerer.bind(new InetSocketAddress(port("lan_sync_discovery_port", 9528)));
        } catch (IOException e) {
            close(listener);
            close(answerer);
            callback.onConnectFailed();
            callback.onConnectionError("KDS 主机启动失败：" + e.getMessage());
            return;
        }
        server = listener;
        discoveryAnswerer = answerer;
        role = LanSyncRole.HOST;
        KdsSettings.setLanSyncRole(LanSyncRole.HOST.name());
        KdsSettings.setLanSyncHostIp(localIp());
        ServerSocket acceptor = listener;
        DatagramSocket udp = answerer;
        worker(() -> acceptClients(acceptor));
        worker(() -> answerDiscovery(udp));
        callback.onHostStarted();
        callback.onBecameHost();
    }

    /** Searches the host by discovery and connects to it; retries while none answers. */
    public void startDiscovery() {
        startClient(null);
    }

    public void startClient() {
        startDiscovery();
    }

    public void searchHost() {
        startDiscovery();
    }

    /** Connects to the host at this IP. */
    public void connectTo(String ip) {
        startClient(ip);
    }

    public void connectHost(String ip) {
        connectTo(ip);
    }

    /** Sends the JSON text to the peer: a client to its host, the host to all its clients. */
    public void send(JSONObject json) {
        String text = json.toString();
        Link link = hostLink;
        if (link != null) {
            link.write(text);
        }
        for (Link client : clients) {
            client.write(text);
        }
    }

    public void broadcast(JSONObject json) {
        send(json);
    }

    /** A host listening, or a client linked to its host. */
    public boolean isConnected() {
        return hostLink != null || isHostOnline();
    }

    public boolean isHostOnline() {
        ServerSocket listener = server;
        return listener != null && !listener.isClosed();
    }

    /** Name of the running role: HOST, CLIENT (searching or linked) or NONE. */
    public String getLanSyncRoleName() {
        return role.name();
    }

    /** Re-announces the host: its current IP saved again, listening again if the listener was lost. */
    public synchronized void show() {
        if (role != LanSyncRole.HOST) {
            return;
        }
        if (isHostOnline()) {
            KdsSettings.setLanSyncHostIp(localIp());
        } else {
            startHost();
        }
    }

    /**
     * Stops this sync session. A client whose saved role is still CLIENT starts over (searching, or its given
     * IP) — the offline client's retry; otherwise everything stops as with {@link #stop()}.
     */
    public synchronized void stopSync() {
        if (role == LanSyncRole.CLIENT && LanSyncRole.CLIENT.name().equals(KdsSettings.getLanSyncRole())) {
            startClient(clientIp);
        } else {
            stop();
        }
    }

    /** Closes every socket and ends the workers; the saved role stays. */
    public synchronized void stop() {
        session++;
        role = LanSyncRole.NONE;
        close(server);
        close(discoveryAnswerer);
        server = null;
        discoveryAnswerer = null;
        for (Link client : clients) {
            client.close();
        }
        clients.clear();
        Link link = hostLink;
        if (link != null) {
            link.close();
        }
        hostLink = null;
        Thread thread = clientThread;
        if (thread != null) {
            thread.interrupt();
        }
        clientThread = null;
    }

    public void stopAll() {
        stop();
    }

    public void release() {
        stop();
    }

    public void destroy() {
        release();
    }

    private synchronized void startClient(String ip) {
        stop();
        role = LanSyncRole.CLIENT;
        clientIp = ip;
        int mySession = session;
        clientThread = worker(() -> runClient(mySession, ip));
    }

    /**
     * Finds (or takes) the host, connects and reads until the link drops. A first failed connect to a
     * given IP ends it; a search without answer and a dropped link are retried every RETRY_SEC seconds.
     */
    private void runClient(int mySession, String ip) {
        int attempt = 0;
        boolean linkedOnce = false;
        while (mySession == session) {
            String host = ip != null ? ip : discoverHost();
            if (host != null && mySession == session) {
                callback.onHostFound(host);
                callback.onConnectingToHost(host);
                Link link = connect(host);
                if (link != null) {
                    if (!linkUp(mySession, link, host)) {
                        return;
                    }
                    callback.onConnected(host);
                    callback.onConnectedToHost(host);
                    attempt = 0;
                    linkedOnce = true;
                    link.readLines();
                    hostLink = null;
                    if (mySession != session) {
                        return;
                    }
                    callback.onDisconnected("与 KDS 主机的连接已断开");
                    callback.onClientDisconnected();
                } else if (!linkedOnce) {
                    if (mySession == session) {
                        role = LanSyncRole.NONE;
                        callback.onConnectFailed();
                        callback.onConnectionError("连接 KDS 主机失败：" + host);
                    }
                    return;
                }
            }
            if (mySession != session) {
                return;
            }
            attempt++;
            callback.onRetrying(attempt, RETRY_SEC);
            callback.onRetryScheduled(attempt, RETRY_SEC);
            try {
                Thread.sleep(RETRY_SEC * 1000L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Takes the link as this session's and saves role CLIENT with the host IP; false when the session has ended. */
    private synchronized boolean linkUp(int mySession, Link link, String host) {
        if (mySession != session) {
            link.close();
            return false;
        }
        hostLink = link;
        KdsSettings.setLanSyncRole(LanSyncRole.CLIENT.name());
        KdsSettings.setLanSyncHostIp(host);
        return true;
    }

    /** The address of the host that answers the probe, or null when none answers in time. */
    private String discoverHost() {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            socket.setSoTimeout(DISCOVER_WAIT_MS);
            byte[] probe = DISCOVER_TEXT.getBytes(StandardCharsets.UTF_8);
            InetAddress target = InetAddress.getByName(ConfigStore.getValue("lan_sync_discovery_address", "255.255.255.255"));
            socket.send(new DatagramPacket(probe, probe.length, target, port("lan_sync_discovery_port", 9528)));
            DatagramPacket answer = new DatagramPacket(new byte[64], 64);
            socket.receive(answer);
            if (HOST_TEXT.equals(new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8))) {
                return answer.getAddress().getHostAddress();
            }
        } catch (IOException ignored) {
        }
        return null;
    }

    private Link connect(String host) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port("lan_sync_port", 9527)), CONNECT_TIMEOUT_MS);
            return new Link(socket);
        } catch (IOException e) {
            close(socket);
            return null;
        }
    }

    private void acceptClients(ServerSocket listener) {
        while (!listener.isClosed()) {
            Link link;
            try {
                link = new Link(listener.accept());
            } catch (IOException e) {
                return;
            }
            clients.add(link);
            callback.onClientJoined(link.socket.getInetAddress().getHostAddress() + ":" + link.socket.getPort());
            worker(() -> {
                link.readLines();
                clients.remove(link);
            });
        }
    }

    private void answerDiscovery(DatagramSocket socket) {
        byte[] answer = HOST_TEXT.getBytes(StandardCharsets.UTF_8);
        while (!socket.isClosed()) {
            DatagramPacket probe = new DatagramPacket(new byte[64], 64);
            try {
                socket.receive(probe);
                if (DISCOVER_TEXT.equals(new String(probe.getData(), 0, probe.getLength(), StandardCharsets.UTF_8))) {
                    socket.send(new DatagramPacket(answer, answer.length, probe.getSocketAddress()));
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private static int port(String key, int defaultPort) {
        return Integer.parseInt(ConfigStore.getValue(key, String.valueOf(defaultPort)));
    }

    private static String localIp() {
        String ip = ClickUtil.getLocalIp();
        return ip == null ? "" : ip;
    }

    private static Thread worker(Runnable task) {
        Thread thread = new Thread(task, "lan-sync");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }

    /** One TCP link: JSON texts, one per line. */
    private final class Link {
        final Socket socket;
        private final Writer out;

        Link(Socket socket) throws IOException {
            this.socket = socket;
            socket.setKeepAlive(true);
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        synchronized void write(String text) {
            try {
                out.write(text);
                out.write('\n');
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        /** Hands each received text to the callback until the link closes. */
        void readLines() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (!line.isEmpty()) {
                        callback.onJsonReceived(line);
                        callback.onMessage(line);
                    }
                }
            } catch (IOException ignored) {
            } finally {
                close();
            }
        }

        void close() {
            LanSyncController.close(socket);
        }
    }
}
