/*
 * Serves the cloud API to tests from one in-memory store: handle strips leading slashes from the
 * path and serves files, the redirect, the pages, speech, picture upload and fetch, and log upload
 * itself, before any JSON is parsed; every other path parses its body as one JSON object (an empty
 * body counts as {}) and goes to the switch in api. Replies in JSON always go out with HTTP 200,
 * so callers must read the "status" field; any RuntimeException a handler throws becomes an error
 * reply there. api, account, accountData and logUpload are synchronized on the instance, and
 * redirect and page lock it for their lookups, so request threads and test code never change the
 * store at the same time. getBaseUrl reads the bound port, so start (or startFromSettings) must
 * run first. Tokens issued by signIn and oauthToken are the only ones auth/redirect accepts, and
 * it appends the token's account to the target, which page then reads.
 */
package cloudstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the cloud back office (the app's cloud API) and for its sign-in service, which can't
 * be had here. A small HTTP server on a loopback port (com.sun.net.httpserver) holding a store of
 * accounts' data in memory: loaded at start from a JSON data file (setting {@code cloud.data}, default
 * {@code stubs/cloud-data.json}; a sample ships beside this file), then changed by the calls (reports,
 * log uploads, sold-out changes, summaries, sign-ins and tokens). Every answer is computed from that store.
 * API answers have the form {"status":"success"|"error","messages":[...],"result":...,"errorCode":0}.
 * The sign-in stand-in ({@code auth/login}) checks account and password against the store and answers
 * with the authorisation ids of the account's "authIds" entry (the sample account demo holds the six
 * report ids, staff none); it grants no service: the service-status query answers haveConfig 0 unless the
 * account's record holds a "service" entry with its start and end (the sample data holds none).
 * Settings (system properties): {@code cloud.data} data file, {@code cloud.files} folder of served
 * files (default {@code stubs/cloud-files}), {@code cloud.port} (default 0 = any free port).
 */
public class CloudServer {
    public static final String SIGN_IN_PATH = "auth/login";
    public static final String DOWNLOAD_PATH = "kds/downloadStoreData";
    public static final String TAKE_OUT_PATH = "kds/queryTakeOutOrders";
    public static final String REPORT_PATH = "kds/report/event";
    public static final String WEB_ORDER_STATE_PATH = "kds/webOrder/updateKitchenState";
    public static final String LOG_UPLOAD_PATH = "kds/log/upload";
    /** Upload of a face recognition picture (multipart form, file part last); kept in memory under images/. */
    public static final String IMAGE_UPLOAD_PATH = "pos/v1/imageRecognition/uploadImage";
    public static final String SELL_STATE_PATH = "kds/updateProductSellState";
    public static final String STATUS_PATH = "pos/v1/vip/queryVipUserStatus";
    public static final String SPEECH_PATH = "speechsynthesis/voice/getForKds";

    private static final String DATETIME = "yyyy-MM-dd HH:mm:ss";

    private static CloudServer running;

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final JsonObject store;
    private final File filesDir;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> images = new java.util.concurrent.ConcurrentHashMap<>();
    private final List<JsonObject> events = Collections.synchronizedList(new ArrayList<>());
    private final List<JsonObject> uploads = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public CloudServer(File dataFile, File filesDir) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            this.store = JsonParser.parseReader(reader).getAsJsonObject();
        }
        this.filesDir = filesDir;
    }

    /** Starts the server of the settings once per process and returns it. */
    public static synchronized CloudServer startFromSettings() throws IOException {
        if (running == null) {
            CloudServer cloud = new CloudServer(new File(System.getProperty("cloud.data", "stubs/cloud-data.json")),
                    new File(System.getProperty("cloud.files", "stubs/cloud-files")));
            cloud.start(Integer.getInteger("cloud.port", 0));
            running = cloud;
        }
        return running;
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(2, r -> {
            Thread t = new Thread(r, "cloud-replacement");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
        synchronized (CloudServer.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    /** Base URL of the API, ends with "/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Reports and web-order states received, oldest first. */
    public List<JsonObject> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** Log uploads received: account, name, size, entries. */
    public List<JsonObject> getUploads() {
        synchronized (uploads) {
            return new ArrayList<>(uploads);
        }
    }

    /** The account's record (password, cashiers, upgrade offers, data), changeable. */
    public synchronized JsonObject account(String account) {
        return findAccount(account);
    }

    /** The account's data, changeable (e.g. a new take-out order added to "takeOutOrders"). */
    public synchronized JsonObject accountData(String account) {
        JsonObject a = findAccount(account);
        return a == null ? null : a.getAsJsonObject("data");
    }

    // ── dispatch ─────────────────────────────────────────────────────────────

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("files/")) {
                serveFile(ex, path.substring("files/".length()));
            } else if (path.equals("auth/redirect")) {
                redirect(ex);
            } else if (path.startsWith("ProductKds-H5/") || path.startsWith("ClientFrame/") || path.startsWith("ReportV2/")
                    || path.startsWith("CustomerPrivilegeCard/")) {
                page(ex, path);
            } else if (path.equals(SPEECH_PATH)) {
                sendJson(ex, speech(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject()));
            } else if (path.equals(IMAGE_UPLOAD_PATH)) {
                sendJson(ex, imageUpload(body));
            } else if (path.startsWith("images/")) {
                byte[] image = images.get(path.substring("images/".length()));
                ex.getResponseHeaders().set("Content-Type", "image/jpeg");
                ex.sendResponseHeaders(image == null ? 404 : 200, image == null ? -1 : image.length);
                if (image != null) {
                    ex.getResponseBody().write(image);
                }
            } else if (path.equals(LOG_UPLOAD_PATH)) {
                sendJson(ex, logUpload(query(ex.getRequestURI()), body));
            } else {
                JsonObject req = body.length == 0 ? new JsonObject()
                        : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                sendJson(ex, api(path, req, body, ex.getRequestHeaders().getFirst("sign")));
            }
        } catch (RuntimeException e) {
            sendJson(ex, error("请求错误: " + e.getMessage()));
        } finally {
            ex.close();
        }
    }

    private synchronized JsonObject api(String path, JsonObject req, byte[] body, String sign) {
        switch (path) {
            case SIGN_IN_PATH:
                return signIn(req);
            case "version/get/":
                return versionGet(req);
            case "pos/v1/version/queryLatestUserUpdateVersion":
                return latestUserVersion(req, body, sign);
            case STATUS_PATH:
                return serviceStatus(req);
            case "oauth-token":
                return oauthToken(req);
            case DOWNLOAD_PATH:
                return download(req);
            case "kds/getStoreProductCategory":
                return categories(req);
            case "kds/getStoreProduct":
                return products(req);
            case SELL_STATE_PATH:
                return sellState(req);
            case TAKE_OUT_PATH:
                return takeOutOrders(req);
            case REPORT_PATH:
            case WEB_ORDER_STATE_PATH:
                return report(path, req);
            case "auth/mobile/shop/dailycashiersummaries/getByType":
                return dailySummary(req, false);
            case "auth/mobile/shop/dailycashiersummaries/getAndAdd/":
                return dailySummary(req, true);
            case "pos/v1/imageRecognition/addCustomerImageRecognition":
            case "pos/v1/imageRecognition/addByVipTypeTerminal":
                return recognition(req);
            case "pos/v1/customer/queryCustomerShareUserIds":
                return shareUserIds(req);
            case "pos/v1/invoice/void":
            case "pos/v1/vsdc/refund":
            case "pos/v1/promotionCoupon/queryTypes":
            case "pos/v1/promotionCoupon/queryByRange":
            case "pos/v1/promotionCoupon/sell":
                return pos(path, req);
            case "payment/faceInit":
                return faceInit(req);
            case "pos/v1/customer/querySubsidyAmount":
            case "pos/v1/customer/subsidyCheckout":
            case "pos/v1/cashFlow/save":
                return cashier(path, req);
            default:
                return error("接口不存在: " + path);
        }
    }

    // ── sign-in stand-in ─────────────────────────────────────────────────────

    private JsonObject signIn(JsonObject req) {
        String account = str(req, "account");
        String password = str(req, "password");
        String jobNumber = str(req, "jobNumber");
        if (account.isEmpty() || password.isEmpty()) {
            return error("账号和密码不能为空");
        }
        JsonObject a = findAccount(account);
        if (a == null || !password.equals(str(a, "password"))) {
            return error("账号或密码错误");
        }
        JsonObject cashier = null;
        for (JsonElement c : a.getAsJsonArray("cashiers")) {
            if (jobNumber.isEmpty() || jobNumber.equals(str(c.getAsJsonObject(), "jobNumber"))) {
                cashier = c.getAsJsonObject();
                break;
            }
        }
        if (cashier == null) {
            return error("收银员工号不存在");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        JsonObject result = new JsonObject();
        result.addProperty("account", account);
        result.addProperty("userId", a.get("userId").getAsLong());
        result.addProperty("company", str(a, "company"));
        result.addProperty("accessToken", token);
        result.addProperty("sessionKey", UUID.randomUUID().toString().replace("-", ""));
        result.addProperty("sessionSecret", UUID.randomUUID().toString().replace("-", ""));
        result.add("cashier", cashier.deepCopy());
        result.add("authIds", array(a, "authIds").deepCopy());
        return ok(result);
    }

    // ── versions, service status, tokens ─────────────────────────────────────

    private JsonObject versionGet(JsonObject req) {
        String edition = str(req, "edition");
        for (JsonElement e : array(store, "versions")) {
            JsonObject v = e.getAsJsonObject();
            if (edition.equals(str(v, "edition"))) {
                JsonObject result = v.deepCopy();
                result.remove("edition");
                result.addProperty("url", fileUrl(str(v, "file")));
                result.remove("file");
                return ok(result);
            }
        }
        return ok(JsonNull.INSTANCE);
    }

    private JsonObject latestUserVersion(JsonObject req, byte[] body, String sign) {
        JsonObject a = findAccount(str(req, "account"));
        if (a == null) {
            return error("账号不存在");
        }
        if (sign == null || !sign.equalsIgnoreCase(hmacSha256(body, str(a, "password")))) {
            return error("签名错误");
        }
        String clientType = str(req, "clientType");
        for (JsonElement e : array(a, "upgrades")) {
            JsonObject u = e.getAsJsonObject();
            if (clientType.equals(str(u, "clientType"))) {
                JsonObject result = new JsonObject();
                result.addProperty("url", fileUrl(str(u, "file")));
                result.add("edition", u.get("edition"));
                result.add("expiredDateTime", u.get("expiredDateTime"));
                result.add("quiet", u.get("quiet"));
                result.add("news", u.get("news"));
                return ok(result);
            }
        }
        return ok(JsonNull.INSTANCE);
    }

    /** The service that the account's "service" entry holds (its start and end); without one, haveConfig 0. */
    private JsonObject serviceStatus(JsonObject req) {
        JsonObject a = findAccount(str(req, "account"));
        if (a == null) {
            return error("账号不存在");
        }
        JsonObject service = a.getAsJsonObject("service");
        JsonObject result = new JsonObject();
        result.addProperty("haveConfig", service == null ? 0 : 1);
        result.addProperty("vipTypeNumber", Integer.parseInt(str(req, "vipTypeNumber")));
        if (service != null) {
            result.add("startDatetime", service.get("startDatetime"));
            result.add("endDatetime", service.get("endDatetime"));
        }
        return ok(result);
    }

    private JsonObject oauthToken(JsonObject req) {
        String account = str(req, "account");
        if (findAccount(account) == null) {
            return error("账号不存在");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        return ok(new JsonPrimitive(token));
    }

    // ── back-office data ─────────────────────────────────────────────────────

    /** Every table of the account's back office that the app keeps locally. */
    private JsonObject download(JsonObject req) {
        JsonObject data = accountData(str(req, "account"));
        if (data == null) {
            return error("账号不存在");
        }
        JsonObject result = new JsonObject();
        for (String table : new String[]{"processes", "processProducts", "stations", "stationProducts", "stationTables",
                "products", "tables", "syncCates", "userConfigs", "aiQualityControls", "summaryConfigs", "apiConfigs"}) {
            result.add(table, array(data, table).deepCopy());
        }
        return ok(result);
    }

    private JsonObject categories(JsonObject req) {
        JsonObject data = accountData(str(req, "account"));
        return data == null ? error("账号不存在") : ok(array(data, "categories").deepCopy());
    }

    /** Products of a category (all when none given) with their stock and sold-out state. */
    private JsonObject products(JsonObject req) {
        JsonObject data = accountData(str(req, "account"));
        if (data == null) {
            return error("账号不存在");
        }
        String categoryUid = str(req, "categoryUid");
        JsonArray result = new JsonArray();
        for (JsonElement e : array(data, "products")) {
            JsonObject p = e.getAsJsonObject();
            if (categoryUid.isEmpty() || categoryUid.equals(str(p, "categoryUid"))) {
                JsonObject row = new JsonObject();
                row.add("uid", p.get("uid"));
                row.add("productName", p.get("name"));
                row.add("stock", p.get("stock"));
                row.addProperty("sellState", sellStateOf(data, p.get("uid").getAsLong()));
                result.add(row);
            }
        }
        return ok(result);
    }

    private int sellStateOf(JsonObject data, long productUid) {
        for (JsonElement e : array(data, "syncCates")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("productUid").getAsLong() == productUid && c.has("sellState") && !c.get("sellState").isJsonNull()) {
                return c.get("sellState").getAsInt();
            }
        }
        return 0;
    }

    /** Sets a product's sold-out state (sellState 1 sold out, 0 on sale) in the sync category rows. */
    private JsonObject sellState(JsonObject req) {
        JsonObject data = accountData(str(req, "account"));
        if (data == null) {
            return error("账号不存在");
        }
        long productUid = req.get("productUid").getAsLong();
        int state = req.get("sellState").getAsInt();
        JsonArray cates = array(data, "syncCates");
        JsonObject row = null;
        for (JsonElement e : cates) {
            if (e.getAsJsonObject().get("productUid").getAsLong() == productUid) {
                row = e.getAsJsonObject();
            }
        }
        if (row == null) {
            row = new JsonObject();
            row.addProperty("productUid", productUid);
            cates.add(row);
            data.add("syncCates", cates);
        }
        row.addProperty("sellState", state);
        return ok(row.deepCopy());
    }

    /** Take-out orders created after "lastPollTime" ("yyyy-MM-dd HH:mm:ss"; empty = all). */
    private JsonObject takeOutOrders(JsonObject req) {
        JsonObject data = accountData(str(req, "account"));
        if (data == null) {
            return error("账号不存在");
        }
        String since = str(req, "lastPollTime");
        JsonArray result = new JsonArray();
        for (JsonElement e : array(data, "takeOutOrders")) {
            JsonObject order = e.getAsJsonObject();
            String datetime = str(order, "datetime");
            if (since.isEmpty() || datetime.compareTo(since) > 0) {
                JsonObject row = order.deepCopy();
                row.remove("datetime");
                row.addProperty("createDateTime", isoDateTime(datetime));
                result.add(row);
            }
        }
        return ok(result);
    }

    /** "yyyy-MM-dd HH:mm:ss" (this machine's zone) as ISO 8601 with offset, the form a plain Gson reads as a Date. */
    private static String isoDateTime(String datetime) {
        try {
            Date date = new SimpleDateFormat(DATETIME, Locale.CHINA).parse(datetime);
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(date);
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException("bad datetime " + datetime);
        }
    }

    /** Telemetry events and web-order kitchen states: kept in arrival order. */
    private JsonObject report(String path, JsonObject req) {
        if (findAccount(str(req, "account")) == null) {
            return error("账号不存在");
        }
        JsonObject event = req.deepCopy();
        event.addProperty("path", path);
        event.addProperty("receivedAt", new SimpleDateFormat(DATETIME, Locale.CHINA).format(new Date()));
        events.add(event);
        return ok(JsonNull.INSTANCE);
    }

    /**
     * Daily cashier summary of the tickets between "startDate" and "endDate" ("yyyy-MM-dd HH:mm:ss"):
     * one sales row with a line per cashier. getAndAdd also stores it under the given "number".
     */
    private JsonObject dailySummary(JsonObject req, boolean add) {
        JsonObject a = findAccount(str(req, "account"));
        if (a == null) {
            return error("账号不存在");
        }
        JsonObject data = a.getAsJsonObject("data");
        String start = str(req, "startDate");
        String end = str(req, "endDate");
        Map<String, double[]> byCashier = new LinkedHashMap<>();
        int count = 0;
        double amount = 0;
        for (JsonElement e : array(data, "tickets")) {
            JsonObject t = e.getAsJsonObject();
            String datetime = str(t, "datetime");
            if ((!start.isEmpty() && datetime.compareTo(start) < 0) || (!end.isEmpty() && datetime.compareTo(end) > 0)) {
                continue;
            }
            double total = t.get("totalAmount").getAsDouble();
            String cashier = str(t, "cashierUid");
            for (JsonElement c : array(a, "cashiers")) {
                if (cashier.equals(str(c.getAsJsonObject(), "uid"))) {
                    cashier = str(c.getAsJsonObject(), "name");
                }
            }
            double[] line = byCashier.computeIfAbsent(cashier, k -> new double[2]);
            line[0]++;
            line[1] += total;
            count++;
            amount += total;
        }
        JsonArray lines = new JsonArray();
        for (Map.Entry<String, double[]> e : byCashier.entrySet()) {
            JsonObject line = new JsonObject();
            line.addProperty("Name", e.getKey());
            line.addProperty("Numbers", (int) e.getValue()[0]);
            line.addProperty("Amount", e.getValue()[1]);
            lines.add(line);
        }
        JsonObject sales = new JsonObject();
        sales.addProperty("Type", 1);
        sales.addProperty("Name", "销售");
        sales.addProperty("TotalAmount", amount);
        sales.addProperty("TotalNumber", count);
        sales.add("SubTypeStatisticData", lines);
        JsonArray statics = new JsonArray();
        statics.add(sales);
        JsonObject summary = new JsonObject();
        summary.add("staticsData", statics);
        if (add) {
            String number = str(req, "number");
            if (number.isEmpty()) {
                return error("缺少交班单号");
            }
            summary.addProperty("Number", number);
            summary.addProperty("DailySummaryTime", new SimpleDateFormat(DATETIME, Locale.CHINA).format(new Date()));
            JsonArray stored = array(data, "dailySummaries");
            stored.add(summary.deepCopy());
            data.add("dailySummaries", stored);
        }
        return ok(summary);
    }

    /** Face recognition quota: none left on this cloud. */
    private JsonObject recognition(JsonObject req) {
        if (findAccount(str(req, "account")) == null) {
            return error("账号不存在");
        }
        JsonObject result = new JsonObject();
        result.addProperty("imageRecognitionRemainingTimes", 0);
        return ok(result);
    }

    /**
     * Face-pay settings of the account ("facePay" in the data file) with an authorisation for the
     * face-pay SDK made from the raw data it sent (metaInfo).
     */
    private JsonObject faceInit(JsonObject req) {
        JsonObject a = findAccount(str(req, "account"));
        if (a == null) {
            return error("账号不存在");
        }
        if (!a.has("facePay")) {
            return error("未开通刷脸支付");
        }
        JsonObject result = a.getAsJsonObject("facePay").deepCopy();
        String auth = "AUTH" + Integer.toHexString((str(req, "metaInfo") + str(req, "paymethodCode") + System.nanoTime()).hashCode());
        result.addProperty("zimInitClientData", auth);
        if (result.has("jdConfig")) {
            result.getAsJsonObject("jdConfig").addProperty("authInfo", auth);
        }
        return ok(result);
    }

    private JsonObject shareUserIds(JsonObject req) {
        JsonObject a = findAccount(str(req, "account"));
        if (a == null) {
            return error("账号不存在");
        }
        JsonObject answer = ok(JsonNull.INSTANCE);
        JsonArray ids = new JsonArray();
        ids.add(a.get("userId"));
        answer.add("data", ids);
        return answer;
    }

    /** Keeps the file part of a picture upload and answers the address it is served at. */
    private JsonObject imageUpload(byte[] body) {
        String form = new String(body, StandardCharsets.ISO_8859_1);
        int start = form.lastIndexOf("\r\n\r\n") + 4;
        int end = form.lastIndexOf("\r\n--");
        if (start < 4 || end < start) {
            return error("没有图片");
        }
        String name = UUID.randomUUID().toString().replace("-", "") + ".jpg";
        images.put(name, Arrays.copyOfRange(body, start, end));
        return ok(new JsonPrimitive(getBaseUrl() + "images/" + name));
    }

    /** A zip of log files (body) with the account in the query: names and sizes of its entries kept. */
    private synchronized JsonObject logUpload(Map<String, String> query, byte[] body) {
        String account = query.getOrDefault("account", "");
        if (findAccount(account) == null) {
            return error("账号不存在");
        }
        JsonArray entries = new JsonArray();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                JsonObject row = new JsonObject();
                row.addProperty("name", entry.getName());
                row.addProperty("size", readAll(zip).length);
                entries.add(row);
            }
        } catch (IOException e) {
            return error("文件格式错误");
        }
        if (entries.size() == 0) {
            return error("文件格式错误");
        }
        JsonObject upload = new JsonObject();
        upload.addProperty("account", account);
        upload.addProperty("name", query.getOrDefault("name", ""));
        upload.addProperty("size", body.length);
        upload.add("entries", entries);
        uploads.add(upload);
        return ok(JsonNull.INSTANCE);
    }

    /**
     * Speech synthesis stand-in: {"data": base64 audio} of the text "txt", a WAV clip (8 kHz, 8 bit, mono)
     * with one short tone per character, pitched by the character, shorter for a higher speed "spd".
     */
    private JsonObject speech(JsonObject req) {
        String text = str(req, "txt");
        int speed = req.has("spd") ? Math.max(1, req.get("spd").getAsInt()) : 5;
        int perChar = 800 * 5 / speed;
        byte[] pcm = new byte[text.length() * perChar];
        for (int i = 0; i < text.length(); i++) {
            double freq = 300 + (text.charAt(i) % 40) * 10;
            for (int n = 0; n < perChar; n++) {
                pcm[i * perChar + n] = (byte) (128 + 60 * Math.sin(2 * Math.PI * freq * n / 8000));
            }
        }
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        wav.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        writeLe(wav, 36 + pcm.length, 4);
        wav.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        writeLe(wav, 16, 4);
        writeLe(wav, 1, 2);
        writeLe(wav, 1, 2);
        writeLe(wav, 8000, 4);
        writeLe(wav, 8000, 4);
        writeLe(wav, 1, 2);
        writeLe(wav, 8, 2);
        wav.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        writeLe(wav, pcm.length, 4);
        wav.writeBytes(pcm);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("data", Base64.getEncoder().encodeToString(wav.toByteArray()));
        return answer;
    }

    private static void writeLe(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((value >> (8 * i)) & 0xff);
        }
    }

    // ── web pages ────────────────────────────────────────────────────────────

    /** Cloud sign-in redirect: a known token opens the target (URL-encoded "url", relative to this server). */
    private void redirect(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI());
        String account;
        synchronized (this) {
            account = tokens.get(q.getOrDefault("token", ""));
        }
        if (account == null) {
            sendHtml(ex, 403, "登录已失效", "<p>登录已失效，请重新登录</p>");
            return;
        }
        String target = q.getOrDefault("url", "");
        URI uri = URI.create(target);
        String location = getBaseUrl() + uri.getRawPath().replaceFirst("^/+", "")
                + "?account=" + account + (uri.getRawQuery() == null ? "" : "&" + uri.getRawQuery());
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
    }

    /** Small pages of the store's data: the kitchen board and the reports. */
    private void page(HttpExchange ex, String path) throws IOException {
        Map<String, String> q = query(ex.getRequestURI());
        JsonObject a;
        synchronized (this) {
            a = findAccount(q.getOrDefault("account", ""));
        }
        if (a == null) {
            sendHtml(ex, 403, "未登录", "<p>未登录</p>");
            return;
        }
        JsonObject data = a.getAsJsonObject("data");
        StringBuilder html = new StringBuilder("<p>" + str(a, "company") + "</p><table>");
        if (path.startsWith("ProductKds-H5/")) {
            for (JsonElement e : array(data, "processes")) {
                html.append("<tr><td>").append(str(e.getAsJsonObject(), "name")).append("</td></tr>");
            }
        } else {
            int count = 0;
            double amount = 0;
            for (JsonElement e : array(data, "tickets")) {
                count++;
                amount += e.getAsJsonObject().get("totalAmount").getAsDouble();
            }
            html.append("<tr><td>单数</td><td>").append(count).append("</td></tr><tr><td>金额</td><td>")
                    .append(String.format(Locale.CHINA, "%.2f", amount)).append("</td></tr>");
        }
        sendHtml(ex, 200, path, html.append("</table>").toString());
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        File file = new File(filesDir, name);
        if (name.contains("..") || !file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ── POS screens: coupon sale, invoice void, fiscal tax refund ────────────

    private JsonObject pos(String path, JsonObject req) {
        JsonObject a = findAccount(str(req, "account"));
        if (a == null) {
            return error("账号不存在");
        }
        if (path.startsWith("pos/v1/promotionCoupon/")) {
            return coupons(path, req, a.getAsJsonObject("data"));
        }
        JsonObject ticket = null;
        for (JsonElement e : array(a.getAsJsonObject("data"), "tickets")) {
            if (str(e.getAsJsonObject(), "uid").equals(str(req, "ticketUid"))) {
                ticket = e.getAsJsonObject();
            }
        }
        if (path.equals("pos/v1/invoice/void")) {
            // The e-invoice service: voids a ticket's invoice once.
            if (ticket == null || ticket.has("invoiceVoided")) {
                return error(ticket == null ? "查無此發票" : "發票已作廢");
            }
            ticket.addProperty("invoiceVoided", new SimpleDateFormat(DATETIME, Locale.CHINA).format(new Date()));
            JsonObject reply = new JsonObject();
            reply.addProperty("message", "發票 " + str(ticket, "uid") + " 已作廢");
            return ok(reply);
        }
        // The fiscal service (VSDC): signs one refund invoice per ticket; answers in its own format.
        JsonObject answer = new JsonObject();
        if (ticket == null || ticket.has("taxRefund")) {
            answer.addProperty("Messages", ticket == null ? "Ticket not found" : "Refund already issued");
            return answer;
        }
        String journal = "REFUND " + str(ticket, "uid") + " -" + ticket.get("totalAmount").getAsBigDecimal().setScale(2);
        ticket.addProperty("taxRefund", journal);
        answer.addProperty("Messages", "Success");
        answer.addProperty("Journal", journal);
        answer.addProperty("VerificationUrl", getBaseUrl() + "vsdc/verify?ticket=" + str(ticket, "uid"));
        return answer;
    }

    /** Coupon types, the unsold numbered coupons of a type in a number range, and their sale. */
    private JsonObject coupons(String path, JsonObject req, JsonObject data) {
        JsonArray types = array(data, "promotionCoupons");
        if (path.endsWith("queryTypes")) {
            return ok(types.deepCopy());
        }
        JsonArray coupons = array(data, "coupons");
        if (path.endsWith("queryByRange")) {
            String start = str(req, "startNo");
            String end = str(req, "endNo");
            JsonArray found = new JsonArray();
            for (JsonElement type : types) {
                if (!str(type.getAsJsonObject(), "uid").equals(str(req, "promotionCouponUid"))) {
                    continue;
                }
                for (JsonElement e : coupons) {
                    JsonObject c = e.getAsJsonObject();
                    String code = str(c, "promotionCouponCode");
                    if (str(c, "promotionCouponUid").equals(str(req, "promotionCouponUid")) && !c.has("soldAt")
                            && code.length() == start.length() && code.compareTo(start) >= 0 && code.compareTo(end) <= 0) {
                        JsonObject row = c.deepCopy();
                        row.add("name", type.getAsJsonObject().get("name"));
                        row.add("sellingPrice", type.getAsJsonObject().get("sellingPrice"));
                        found.add(row);
                    }
                }
            }
            return ok(found);
        }
        List<JsonObject> sold = new ArrayList<>();
        for (JsonElement wanted : array(req, "coupons")) {
            for (JsonElement e : coupons) {
                if (str(e.getAsJsonObject(), "uid").equals(str(wanted.getAsJsonObject(), "uid"))) {
                    if (e.getAsJsonObject().has("soldAt")) {
                        return error("券 " + str(e.getAsJsonObject(), "promotionCouponCode") + " 已售出");
                    }
                    sold.add(e.getAsJsonObject());
                }
            }
        }
        if (sold.isEmpty()) {
            return error("未选择要售卖的券");
        }
        for (JsonObject c : sold) {
            c.addProperty("soldAt", new SimpleDateFormat(DATETIME, Locale.CHINA).format(new Date()));
        }
        return ok(new JsonPrimitive(sold.size()));
    }

    // ── POS cashier: member subsidies, checkout, cash flows ──────────────────

    private JsonObject cashier(String path, JsonObject req) {
        JsonObject a = findAccount(str(req, "account"));
        if (a == null) {
            return error("账号不存在");
        }
        JsonObject data = a.getAsJsonObject("data");
        if (path.equals("pos/v1/cashFlow/save")) {
            // A flow of the function list's products, booked once per uid.
            if (array(req, "items").size() == 0) {
                return error("没有商品");
            }
            for (JsonElement e : array(data, "cashFlows")) {
                if (str(e.getAsJsonObject(), "uid").equals(str(req, "uid"))) {
                    return error("流水已保存");
                }
            }
            JsonObject flow = req.deepCopy();
            flow.remove("account");
            flow.addProperty("datetime", new SimpleDateFormat(DATETIME, Locale.CHINA).format(new Date()));
            data.getAsJsonArray("cashFlows").add(flow);
            return ok(flow.get("uid"));
        }
        JsonObject customer = null;
        for (JsonElement e : array(data, "customers")) {
            if (str(e.getAsJsonObject(), "uid").equals(str(req, "customerUid"))) {
                customer = e.getAsJsonObject();
            }
        }
        if (customer == null) {
            return error("会员不存在");
        }
        BigDecimal remains = customer.has("remainsSubsidyAmount") ? customer.get("remainsSubsidyAmount").getAsBigDecimal() : null;
        if (path.endsWith("querySubsidyAmount")) {
            if (remains == null) {
                return ok(JsonNull.INSTANCE);
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("remainsSubsidyAmount", remains);
            JsonArray list = new JsonArray();
            list.add(entry);
            JsonObject result = new JsonObject();
            result.add("subsidyAmountStatitis", list);
            return ok(result);
        }
        // Checkout: the items' total is paid by the subsidy part (taken from the balance) and the rest.
        BigDecimal subsidy = req.get("subsidyAmount").getAsBigDecimal();
        BigDecimal pay = req.get("payAmount").getAsBigDecimal();
        BigDecimal total = BigDecimal.ZERO;
        for (JsonElement e : array(req, "items")) {
            total = total.add(e.getAsJsonObject().get("amount").getAsBigDecimal());
        }
        if (subsidy.signum() > 0 && (remains == null || subsidy.compareTo(remains) > 0)) {
            return error("补贴余额不足");
        }
        if (total.signum() == 0 || total.compareTo(subsidy.add(pay)) != 0) {
            return error("支付金额与商品金额不符");
        }
        if (subsidy.signum() > 0) {
            customer.addProperty("remainsSubsidyAmount", remains.subtract(subsidy));
        }
        JsonObject ticket = new JsonObject();
        ticket.add("uid", req.get("saleUid"));
        ticket.addProperty("datetime", new SimpleDateFormat(DATETIME, Locale.CHINA).format(new Date()));
        ticket.addProperty("totalAmount", total);
        for (String key : new String[]{"customerUid", "subsidyAmount", "payAmount", "payMethodCode", "items"}) {
            ticket.add(key, req.get(key));
        }
        data.getAsJsonArray("tickets").add(ticket);
        return ok(ticket);
    }

    // ── helpers ──────────────────────────────────────────────────────────────

    private JsonObject findAccount(String account) {
        for (JsonElement e : array(store, "accounts")) {
            if (account.equals(str(e.getAsJsonObject(), "account"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private String fileUrl(String file) {
        return file.isEmpty() ? "" : getBaseUrl() + "files/" + file;
    }

    private static JsonArray array(JsonObject o, String name) {
        return o.has(name) && o.get(name).isJsonArray() ? o.getAsJsonArray(name) : new JsonArray();
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject ok(JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.add("messages", new JsonArray());
        o.add("result", result);
        o.addProperty("errorCode", 0);
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        JsonArray messages = new JsonArray();
        messages.add(message);
        o.add("messages", messages);
        o.add("result", JsonNull.INSTANCE);
        o.addProperty("errorCode", 1);
        return o;
    }

    static String hmacSha256(byte[] body, String secret) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(body)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> map = new LinkedHashMap<>();
        String raw = uri.getRawQuery();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n = in.read(buf); n > 0; n = in.read(buf)) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void sendJson(HttpExchange ex, JsonObject answer) throws IOException {
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendHtml(HttpExchange ex, int code, String title, String body) throws IOException {
        byte[] bytes = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
