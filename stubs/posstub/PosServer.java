package posstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the cashier POS that is the host of the KDS in host-client mode, which can't be had
 * here. A socket server on a loopback port speaking the link's messages, one JSON object a line: it
 * keeps the restaurant tables, table states and pending orders with their items (loaded at start from
 * a sample orders file, setting {@code pos.orders}, default {@code stubs/pos-orders.json}), sends each
 * client that connects the scene (notify type 2), takes new orders, changes and cleared tables from its
 * caller (a run or a test) and pushes the matching sync notifications (type 3 with an action item),
 * notices (type 1 / 4) and kitchen orders, and applies the dish-status commands that clients send
 * back: row versions checked and raised, then the change pushed as a sync.
 * Settings (system properties): {@code pos.orders}, {@code pos.port} (default 0 = any free port).
 */
public class PosServer {
    public static final int NOTIFY_NEW_NOTIFY = 1;
    public static final int NOTIFY_INIT_SCENE = 2;
    public static final int NOTIFY_SYNC = 3;
    public static final int NOTIFY_FORWARD = 4;

    private static PosServer running;

    private final JsonArray tables;
    private final Map<Long, JsonObject> tableStatuses = new LinkedHashMap<>();
    private final Map<Long, JsonObject> orders = new LinkedHashMap<>();
    private final List<Writer> clients = new CopyOnWriteArrayList<>();
    private final List<JsonObject> commands = new CopyOnWriteArrayList<>();
    private ServerSocket server;
    private long syncId;

    public PosServer(File ordersFile) throws IOException {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(ordersFile.toPath(), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        tables = data.getAsJsonArray("tables");
        for (JsonElement e : data.getAsJsonArray("tableStatuses")) {
            tableStatuses.put(e.getAsJsonObject().get("uid").getAsLong(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("pendingOrders")) {
            orders.put(e.getAsJsonObject().get("uid").getAsLong(), e.getAsJsonObject());
        }
    }

    /** Starts the server of the settings once per process and returns it. */
    public static synchronized PosServer startFromSettings() throws IOException {
        if (running == null) {
            PosServer pos = new PosServer(new File(System.getProperty("pos.orders", "stubs/pos-orders.json")));
            pos.start(Integer.getInteger("pos.port", 0));
            running = pos;
        }
        return running;
    }

    public void start(int port) throws IOException {
        server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "pos-replacement");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Writer w : clients) {
            try {
                w.close();
            } catch (IOException ignored) {
            }
        }
        synchronized (PosServer.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Dish-status commands received and applied, oldest first. */
    public List<JsonObject> getCommands() {
        return new ArrayList<>(commands);
    }

    /** A copy of the pending order, or null. */
    public synchronized JsonObject order(long uid) {
        JsonObject o = orders.get(uid);
        return o == null ? null : o.deepCopy();
    }

    /** Stores a new or changed order (with its items) and pushes it as a sync of the given action (2001 new, 2009 change). */
    public synchronized void putOrder(int actionType, JsonObject order) {
        long uid = order.get("uid").getAsLong();
        JsonObject old = orders.get(uid);
        order.addProperty("rowVersion", old == null ? 1 : old.get("rowVersion").getAsLong() + 1);
        orders.put(uid, order);
        pushSync(actionType, 0, order, null);
    }

    /** The cashier clears the table: its orders leave the scene and a 6004 sync (from 1002) names them. */
    public synchronized void clearTable(long tableUid) {
        JsonArray deleted = new JsonArray();
        orders.values().removeIf(o -> {
            boolean hit = o.get("tableUid").getAsLong() == tableUid;
            if (hit) {
                deleted.add(o.get("uid").getAsLong());
            }
            return hit;
        });
        JsonObject data = new JsonObject();
        data.add("orderExtends", new JsonArray());
        data.add("deletePendingOrderUIds", deleted);
        push(syncMessage(6004, 1002, data));
    }

    /** Pushes a notice (type 1 with its detail items, or type 4 with a forward body). */
    public void pushNotice(JsonObject notifyInformation) {
        JsonObject message = new JsonObject();
        message.addProperty("type", "notify");
        message.add("notify", notifyInformation);
        push(message);
    }

    /** Pushes a kitchen order (order source mode 1). */
    public void pushKitchenOrder(JsonObject kitchenOrder) {
        JsonObject message = new JsonObject();
        message.addProperty("type", "kitchenOrder");
        message.addProperty("kitchenOrderJson", kitchenOrder.toString());
        push(message);
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Writer w = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
                send(w, scene());
                clients.add(w);
                Thread reader = new Thread(() -> read(s, w), "pos-replacement-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void read(Socket s, Writer w) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                JsonObject command = JsonParser.parseString(line).getAsJsonObject();
                if ("updateDishesStatus".equals(command.get("type").getAsString())) {
                    updateDishesStatus(command);
                }
            }
        } catch (IOException | RuntimeException ignored) {
        } finally {
            clients.remove(w);
        }
    }

    /** Applies the command when both row versions are current: the items get the status, versions rise. */
    private synchronized void updateDishesStatus(JsonObject command) {
        JsonObject order = orders.get(command.get("pendingOrderUid").getAsLong());
        JsonObject status = tableStatuses.get(command.get("tableStatusUid").getAsLong());
        if (order == null || status == null
                || order.get("rowVersion").getAsLong() != command.get("pendingOrderRowVersion").getAsLong()
                || status.get("rowVersion").getAsLong() != command.get("tableStatusRowVersion").getAsLong()) {
            return;
        }
        List<Long> uids = new ArrayList<>();
        command.getAsJsonArray("itemUids").forEach(e -> uids.add(e.getAsLong()));
        for (JsonElement e : order.getAsJsonArray("items")) {
            if (uids.contains(e.getAsJsonObject().get("uid").getAsLong())) {
                e.getAsJsonObject().add("dishesStatus", command.get("dishesStatus"));
            }
        }
        order.addProperty("rowVersion", order.get("rowVersion").getAsLong() + 1);
        status.addProperty("rowVersion", status.get("rowVersion").getAsLong() + 1);
        commands.add(command);
        pushSync(2009, 0, order, status);
    }

    private void pushSync(int actionType, int fromActionType, JsonObject order, JsonObject tableStatus) {
        JsonObject extend = new JsonObject();
        extend.add("order", order);
        extend.add("orderItems", order.get("items"));
        JsonObject data = new JsonObject();
        data.add("orderExtends", new JsonArray());
        data.getAsJsonArray("orderExtends").add(extend);
        data.add("deletePendingOrderUIds", new JsonArray());
        JsonObject message = syncMessage(actionType, fromActionType, data);
        if (tableStatus != null) {
            message.getAsJsonArray("tableStatuses").add(tableStatus);
        }
        push(message);
    }

    private JsonObject syncMessage(int actionType, int fromActionType, JsonObject data) {
        JsonObject item = new JsonObject();
        item.addProperty("actionType", actionType);
        item.addProperty("fromActionType", fromActionType);
        item.addProperty("actionData", data.toString());
        item.addProperty("syncId", ++syncId);
        JsonObject notify = notify(NOTIFY_SYNC);
        notify.add("actionItem", item);
        JsonObject message = new JsonObject();
        message.addProperty("type", "notify");
        message.add("notify", notify);
        message.add("tableStatuses", new JsonArray());
        return message;
    }

    private synchronized JsonObject scene() {
        JsonObject message = new JsonObject();
        message.addProperty("type", "notify");
        message.add("notify", notify(NOTIFY_INIT_SCENE));
        message.add("tables", tables.deepCopy());
        JsonArray statuses = new JsonArray();
        tableStatuses.values().forEach(s -> statuses.add(s.deepCopy()));
        message.add("tableStatuses", statuses);
        JsonArray pending = new JsonArray();
        orders.values().forEach(o -> pending.add(o.deepCopy()));
        message.add("pendingOrders", pending);
        return message;
    }

    private static JsonObject notify(int type) {
        JsonObject notify = new JsonObject();
        notify.addProperty("code", 0);
        notify.addProperty("notifyType", type);
        return notify;
    }

    private void push(JsonObject message) {
        for (Writer w : clients) {
            try {
                send(w, message);
            } catch (IOException e) {
                clients.remove(w);
            }
        }
    }

    private static void send(Writer w, JsonObject message) throws IOException {
        synchronized (w) {
            w.write(message + "\n");
            w.flush();
        }
    }
}
