/*
 * Stands in for the cloud face-recognition service (person groups and face search; cannot be had
 * here): an HTTP server on a loopback port, its URL the app setting face_service_url. Its faces are
 * picture files in a folder, one sub-folder per person group and one picture per person
 * (<group>/<personId>.jpg). GetGroupList (JSON body) pages the groups; SearchFaces (multipart form
 * with GroupIds, FaceMatchThreshold and the picture) compares the picture with each person's by a
 * 16 × 16 grey thumbnail and answers the persons whose score (100 = the same picture) reaches the
 * threshold, best first. Answers carry a "Response" object.
 */
package facestub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Answers face-service requests from picture files on disk rather than a recognition engine:
 * handle reads a JSON or multipart body, dispatches on its Action field to groupList or
 * searchFaces, and wraps the result or an error in a Response object sent with status 200. Persons
 * match only by how alike two small grey thumbnails look.
 */
public class FaceServer {
    private static final int SIDE = 16;
    private final File facesDir;
    private HttpServer server;

    public FaceServer(File facesDir) {
        this.facesDir = facesDir;
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "face-service-replacement");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Unlike the cloud service, no credentials or request signature are checked and the request
     * path is ignored, so any request with a known Action is answered.
     */
    private void handle(HttpExchange ex) throws IOException {
        JsonObject response;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, byte[]> form = type != null && type.startsWith("multipart/form-data")
                    ? multipart(body, type.substring(type.indexOf("boundary=") + 9)) : json(body);
            String action = text(form, "Action");
            if ("GetGroupList".equals(action)) {
                response = groupList(Integer.parseInt(text(form, "Offset")), Integer.parseInt(text(form, "Limit")));
            } else if ("SearchFaces".equals(action)) {
                response = searchFaces(text(form, "GroupIds").split(","), Float.parseFloat(text(form, "FaceMatchThreshold")), form.get("Image"));
            } else {
                response = error("InvalidAction", "unknown action " + action);
            }
        } catch (RuntimeException e) {
            response = error("InvalidParameter", String.valueOf(e.getMessage()));
        }
        JsonObject answer = new JsonObject();
        answer.add("Response", response);
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject groupList(int offset, int limit) {
        String[] groups = facesDir.list((dir, name) -> new File(dir, name).isDirectory());
        groups = groups == null ? new String[0] : groups;
        Arrays.sort(groups);
        JsonArray infos = new JsonArray();
        for (int i = offset; i < Math.min(groups.length, offset + limit); i++) {
            JsonObject info = new JsonObject();
            info.addProperty("GroupId", groups[i]);
            infos.add(info);
        }
        JsonObject response = new JsonObject();
        response.add("GroupInfos", infos);
        response.addProperty("GroupNum", groups.length);
        return response;
    }

    private JsonObject searchFaces(String[] groupIds, float threshold, byte[] image) {
        int[] probe = thumbnail(image);
        if (probe == null) {
            return error("InvalidParameterValue.ImageDecodeFailed", "the picture is no image");
        }
        JsonArray candidates = new JsonArray();
        for (String groupId : groupIds) {
            File[] persons = new File(facesDir, groupId).listFiles(File::isFile);
            for (File person : persons == null ? new File[0] : persons) {
                int[] face;
                try {
                    face = thumbnail(java.nio.file.Files.readAllBytes(person.toPath()));
                } catch (IOException e) {
                    continue;
                }
                // Unlike face recognition, the score compares whole pictures pixel by pixel, so a
                // different person in a similar picture can score high; identical files score 100,
                // and a stored file that does not decode scores 0.
                float score = face == null ? 0 : score(probe, face);
                if (score >= threshold) {
                    JsonObject candidate = new JsonObject();
                    candidate.addProperty("PersonId", person.getName().replaceFirst("\\.[^.]*$", ""));
                    candidate.addProperty("Score", score);
                    candidates.add(candidate);
                }
            }
        }
        java.util.List<com.google.gson.JsonElement> sorted = candidates.asList();
        sorted.sort((a, b) -> Float.compare(b.getAsJsonObject().get("Score").getAsFloat(), a.getAsJsonObject().get("Score").getAsFloat()));
        JsonObject result = new JsonObject();
        result.add("Candidates", candidates);
        JsonArray results = new JsonArray();
        results.add(result);
        JsonObject response = new JsonObject();
        response.add("Results", results);
        return response;
    }

    /** 100 less the mean grey difference of the thumbnails, as a percentage. */
    private static float score(int[] a, int[] b) {
        long diff = 0;
        for (int i = 0; i < a.length; i++) {
            diff += Math.abs(a[i] - b[i]);
        }
        return 100f - diff * 100f / (a.length * 255f);
    }

    private static int[] thumbnail(byte[] image) {
        try {
            BufferedImage picture = image == null ? null : ImageIO.read(new ByteArrayInputStream(image));
            if (picture == null) {
                return null;
            }
            BufferedImage small = new BufferedImage(SIDE, SIDE, BufferedImage.TYPE_BYTE_GRAY);
            Graphics2D g = small.createGraphics();
            g.drawImage(picture, 0, 0, SIDE, SIDE, null);
            g.dispose();
            int[] grey = new int[SIDE * SIDE];
            small.getRaster().getPixels(0, 0, SIDE, SIDE, grey);
            return grey;
        } catch (IOException e) {
            return null;
        }
    }

    private static Map<String, byte[]> json(byte[] body) {
        Map<String, byte[]> form = new HashMap<>();
        JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()
                .forEach(e -> form.put(e.getKey(), e.getValue().getAsString().getBytes(StandardCharsets.UTF_8)));
        return form;
    }

    /** The parts of a multipart form by name; ISO-8859-1 keeps each byte as one char. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> form = new HashMap<>();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            form.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return form;
    }

    private static String text(Map<String, byte[]> form, String name) {
        byte[] value = form.get(name);
        if (value == null) {
            throw new IllegalArgumentException("missing " + name);
        }
        return new String(value, StandardCharsets.UTF_8);
    }

    private static JsonObject error(String code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("Code", code);
        error.addProperty("Message", message);
        JsonObject response = new JsonObject();
        response.add("Error", error);
        return response;
    }
}
