package taiwan;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import api.PayConstants;
import cn.valririo.www.util.GsonUtils;

/** A blocking JSON post to the invoice service; callers run it off the UI thread. */
public class TaiwanRequest {
    /** Outcome of an invoice request, on the thread that sent it. */
    public interface Callback {
        void success(Object result);

        void failed(Exception exception);
    }

    /** Posts [body] with the common parameters to [path] of the cloud; the answer's JSON. */
    public static JsonObject post(String path, JsonObject body) throws IOException {
        JsonObject params = GsonUtils.getGson().toJsonTree(new java.util.HashMap<>(PayConstants.commonParams)).getAsJsonObject();
        body.entrySet().forEach(e -> params.add(e.getKey(), e.getValue()));
        HttpURLConnection connection = (HttpURLConnection) new URL(PayConstants.buildUrl(path)).openConnection();
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(10_000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(params.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            connection.disconnect();
        }
    }
}
