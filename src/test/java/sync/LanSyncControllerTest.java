/*
 * Runs a host and a client LAN sync controller in one process, each reporting to its own callback
 * recorder, and checks discovery, manual connection, messages both ways, reconnection after the
 * host goes away, and restart on stopSync. Both controllers read the same settings store, so they
 * share the ports chosen before each test and a single saved role, which holds whichever role was
 * written last. Connection outcomes arrive asynchronously, so the tests wait on recorded callbacks
 * with await before asserting, and each test releases the client and then the host.
 */
package sync;

import static cloudstub.CloudTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.kds.ConfigStore;
import app.kds.KdsSettings;

/** Two KDS on this machine: a host and a client controller on loopback ports. */
@RunWith(RobolectricTestRunner.class)
public class LanSyncControllerTest {
    private final Events hostEvents = new Events();
    private final Events clientEvents = new Events();
    private final LanSyncController host = new LanSyncController(null, hostEvents);
    private final LanSyncController client = new LanSyncController(null, clientEvents);

    /** Points the LAN settings at free loopback ports. */
    public static void lanOnLoopback() throws IOException {
        // Lets the OS pick a free TCP port and a free UDP port, records them as the sync and
        // discovery ports, and closes both sockets when the try block ends so the controllers can
        // bind those ports themselves.
        try (ServerSocket tcp = new ServerSocket(0); DatagramSocket udp = new DatagramSocket(0)) {
            ConfigStore.put("lan_sync_port", String.valueOf(tcp.getLocalPort()));
            ConfigStore.put("lan_sync_discovery_port", String.valueOf(udp.getLocalPort()));
        }
        // Discovery is addressed to loopback, so the client finds a host on this machine.
        ConfigStore.put("lan_sync_discovery_address", "127.0.0.1");
    }

    @Before
    public void setUp() throws IOException {
        lanOnLoopback();
    }

    @After
    public void tearDown() {
        client.release();
        host.release();
    }

    @Test
    public void clientFindsTheHostByDiscoveryAndBothSaveTheirRole() {
        host.startHost();
        assertTrue(hostEvents.has("onHostStarted") && hostEvents.has("onBecameHost"));
        assertTrue(host.isHostOnline());
        // The role lives in the shared settings, so it reads HOST only until the client saves its
        // own role below.
        assertEquals("HOST", KdsSettings.getLanSyncRole());
        assertEquals("HOST", host.getLanSyncRoleName());

        client.startDiscovery();
        // Waiting for the last connection step means the earlier found, connecting and connected
        // events are already recorded when they are checked.
        await(() -> clientEvents.has("onConnectedToHost:127.0.0.1"));
        assertTrue(clientEvents.has("onHostFound:127.0.0.1") && clientEvents.has("onConnectingToHost:127.0.0.1"));
        assertTrue(clientEvents.has("onConnected:127.0.0.1"));
        assertTrue(client.isConnected());
        assertEquals("CLIENT", KdsSettings.getLanSyncRole());
        assertEquals("127.0.0.1", KdsSettings.getLanSyncHostIp());
        // The client id that the host reports starts with the client's address and a colon.
        await(() -> hostEvents.has("onClientJoined:127.0.0.1:"));
    }

    @Test
    public void manualIpConnectsOrFailsWithoutRetry() {
        // With no host running, connectTo is expected to report an error and a failure once, with
        // no retry.
        client.connectTo("127.0.0.1");
        await(() -> clientEvents.has("onConnectionError:"));
        assertTrue(clientEvents.has("onConnectFailed"));
        assertFalse(clientEvents.has("onRetrying"));
        assertFalse(client.isConnected());

        host.startHost();
        client.connectHost("127.0.0.1");
        await(() -> clientEvents.has("onConnected:127.0.0.1"));
    }

    @Test
    public void jsonTextsTravelBothWaysAsSent() throws Exception {
        host.startHost();
        client.searchHost();
        await(() -> hostEvents.has("onClientJoined:"));

        // The value ends in a newline, which JSONObject.toString escapes, so the whole message is
        // one line and must arrive exactly as forward.toString().
        JSONObject forward = new JSONObject().put("type", "pos_kitchen_forward").put("kitchenOrderJson", "{\"uid\":7}\n");
        host.broadcast(forward);
        await(() -> clientEvents.has("onMessage:" + forward));
        assertTrue(clientEvents.has("onJsonReceived:" + forward));

        JSONObject state = new JSONObject().put("kitchenOrderMoExtList", new org.json.JSONArray().put(new JSONObject().put("uid", 7).put("v2_state", 1)));
        // The reverse direction, client to host, with a nested array of state entries.
        client.send(state);
        await(() -> hostEvents.has("onMessage:" + state) && hostEvents.has("onJsonReceived:" + state));
    }

    @Test
    public void lostHostIsSoughtAgainUntilItIsBack() {
        host.startHost();
        client.startClient();
        await(() -> clientEvents.has("onConnected:"));

        // Stopping the host is expected to leave the client retrying, at attempt 1 with the next
        // try in 3 seconds, and still in the CLIENT role.
        host.stopSync();
        assertFalse(host.isHostOnline());
        await(() -> clientEvents.has("onDisconnected:") && clientEvents.has("onClientDisconnected"));
        await(() -> clientEvents.has("onRetrying:1,3") && clientEvents.has("onRetryScheduled:1,3"));
        assertFalse(client.isConnected());
        assertEquals("CLIENT", client.getLanSyncRoleName());

        // Clearing the recorder ensures that the reconnection seen next happened after the host
        // came back, with no call made on the client.
        clientEvents.list.clear();
        host.startHost();
        await(() -> clientEvents.has("onConnectedToHost:127.0.0.1"));
        assertTrue(client.isConnected());
    }

    @Test
    public void stopSyncStartsAClientOverUnlessItsRoleIsGone() {
        host.startHost();
        client.startDiscovery();
        await(() -> clientEvents.has("onConnected:"));

        clientEvents.list.clear();
        // While the saved role is CLIENT, stopSync restarts the client, which reconnects without
        // reporting a disconnect.
        client.stopSync();
        await(() -> clientEvents.has("onConnected:127.0.0.1"));
        assertFalse(clientEvents.has("onDisconnected:"));

        // With the role set to NONE, stopSync leaves the client disconnected at once.
        KdsSettings.setLanSyncRole("NONE");
        client.stopSync();
        assertFalse(client.isConnected());
        assertEquals("NONE", client.getLanSyncRoleName());
    }

    /** Records each callback as "name:arguments". */
    static final class Events implements LanSyncController.LanSyncCallback {
        /**
         * A copy-on-write list lets callbacks append while the test thread scans it.
         */
        final List<String> list = new CopyOnWriteArrayList<>();

        /**
         * Matching by prefix lets a check such as onClientJoined: accept any client id.
         */
        boolean has(String prefix) {
            return list.stream().anyMatch(e -> e.startsWith(prefix));
        }

        @Override public void onHostStarted() { list.add("onHostStarted"); }
        @Override public void onBecameHost() { list.add("onBecameHost"); }
        @Override public void onHostFound(String host) { list.add("onHostFound:" + host); }
        @Override public void onConnectingToHost(String host) { list.add("onConnectingToHost:" + host); }
        @Override public void onConnected(String host) { list.add("onConnected:" + host); }
        @Override public void onConnectedToHost(String host) { list.add("onConnectedToHost:" + host); }
        @Override public void onConnectFailed() { list.add("onConnectFailed"); }
        @Override public void onConnectionError(String reason) { list.add("onConnectionError:" + reason); }
        @Override public void onDisconnected(String reason) { list.add("onDisconnected:" + reason); }
        @Override public void onClientDisconnected() { list.add("onClientDisconnected"); }
        /**
         * Attempt and delay are joined by a comma, giving for example onRetrying:1,3.
         */
        @Override public void onRetrying(int attempt, int nextRetrySec) { list.add("onRetrying:" + attempt + "," + nextRetrySec); }
        @Override public void onRetryScheduled(int attempt, int nextRetrySec) { list.add("onRetryScheduled:" + attempt + "," + nextRetrySec); }
        @Override public void onClientJoined(String clientId) { list.add("onClientJoined:" + clientId); }
        @Override public void onJsonReceived(String json) { list.add("onJsonReceived:" + json); }
        @Override public void onMessage(String json) { list.add("onMessage:" + json); }
    }
}
