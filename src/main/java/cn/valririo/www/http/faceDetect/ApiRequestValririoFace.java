/*
 * Sends one multipart/form-data POST through Volley and turns the reply into an ApiRespondData
 * whose result is typed by a class given at construction. The caller builds the request with its
 * form fields, then sets either a file path or a Bitmap, and the file-part metadata, before the
 * request is queued. When Volley asks for the body, getBody writes the form fields, then the file
 * bytes or a JPEG of the bitmap, then the closing boundary. The reply bytes are gunzipped if they
 * carry the gzip signature and are parsed with Gson into ApiRespondData of the given class.
 */
package cn.valririo.www.http.faceDetect;

import android.graphics.Bitmap;

import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.util.GsonUtils;
import cn.valririo.www.util.StringUtil3;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;

import config.RetryPolicies;

import http.ApiCallback;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import logging.Logger;

public class ApiRequestValririoFace<T> extends JsonRequest<ApiRespondData<T>> {

    private static final Gson GSON = GsonUtils.getGson();
    private static final String BOUNDARY = "----------zhundongpospal";
    private Map<String, Object> map;
    private Map<String, String> header = new HashMap<>();
    private Class clazz;

    private String fileField;
    private String fileName;
    private String filePath;
    private String fileType;

    private Bitmap bitmap;
    private String requestContent;

    /**
     * 请求完整地址
     *
     * @param url      请求地址
     * @param map      请求参数
     * @param clazz    对应的具体类名 如：Employer.class
     * @param listener 对应的回调
     */
    public ApiRequestValririoFace(String url, Map<String, Object> map, Class clazz,
                                final ApiCallback listener) {

        // The null request body given to JsonRequest is never sent, because getBody is overridden
        // to build the multipart payload.
        super(Method.POST, url, null,
                new Response.Listener<ApiRespondData<T>>() {
                    @Override
                    public void onResponse(ApiRespondData<T> response) {
                        listener.success(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Each failure gets its own response, so a caller keeps the error it was given.
                        ApiRespondData errorRespond = new ApiRespondData();
                        errorRespond.setStatus("error");
                        errorRespond.setMessages(new String[]{"接口出现错误"});
                        errorRespond.setVolleyError(volleyError);
                        Logger.i("ApiRequest error = " + volleyError);
                        listener.error(errorRespond);
                    }
                });

        // The timestamp and request id are fixed when the object is built, so one request object
        // always sends the same pair; addHeaders can replace them by key.
        header.put("time-stamp", String.valueOf(System.currentTimeMillis()));
        header.put("RequestId", UUID.randomUUID().toString().replace("-", ""));
        this.map = map;
        this.clazz = clazz;
        // Caching is off so every call reaches the server.
        setRetryPolicy(RetryPolicies.getDefault());
        setShouldCache(false);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Detects gzip from the first two bytes and reads the text line by line. Line breaks are
     * dropped, so a multi-line reply comes back joined into one line. The header bytes are read
     * before the try block, so the array must hold at least two bytes. Read errors are only
     * printed, and the text read so far is returned.
     */
    private String getRealString(byte[] bytes) {
        boolean isZip = false;
        byte[] header = new byte[2];
        header[0] = bytes[0];
        header[1] = bytes[1];
        int magic = getShort(header);
        if (magic == 0x1f8b) {
            isZip = true;
        }

        StringBuilder sb = new StringBuilder();
        try {
            InputStream in = new ByteArrayInputStream(bytes);
            if (isZip) {
                //解压缩
                in = new GZIPInputStream(in);
            }
            // InputStreamReader here uses the platform default charset.
            BufferedReader r = new BufferedReader(new InputStreamReader(in), 1000);
            for (String line = r.readLine(); line != null; line = r.readLine()) {
                sb.append(line);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    @Override
    protected Response<ApiRespondData<T>> parseNetworkResponse(NetworkResponse networkResponse) {
        String json = getRealString(networkResponse.data);
        Logger.i(json);
        ApiRespondData<T> apiRespondData;
        // Without a class the result is parsed as a plain Object and the raw JSON is also kept on
        // the response for callers to parse themselves.
        if (clazz != null) {
            apiRespondData = fromJson(json, clazz);
        } else {
            apiRespondData = fromJson(json, Object.class);
            apiRespondData.setRaw(json);
        }
        apiRespondData.getErrorCode();
        // The file path, if one was set, is stored on the response under the request-JSON field.
        apiRespondData.setRequestJsonStr(filePath);
        return Response.success(apiRespondData, HttpHeaderParser.parseCacheHeaders(networkResponse));
    }

    /**
     * Big-endian 16-bit value of the first two bytes. For gzip bytes 0x1f, 0x8b: 0x1f << 8 =
     * 0x1f00, and (byte)0x8b is -117, which & 0xff gives 0x8b, so the result is 0x1f8b. The first
     * byte is not masked, so a negative first byte yields a negative value that never matches.
     */
    private int getShort(byte[] data) {
        return (data[0] << 8) | data[1] & 0xff;
    }

    public void setFileInfo(String fileField, String fileName, String filePath, String fileType) {
        this.fileField = fileField;
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileType = fileType;
    }

    /**
     * Builds everything before the file bytes. Example with boundary B, map {a=1}, field "file",
     * name "x.jpg", type "image/jpeg": "--B\r\n", then the part for a with "\r\n\r\n1\r\n--B\r\n",
     * then "Content-Disposition: form-data; name=\"file\"; filename=\"x.jpg\"\r\nContent-Type:
     * image/jpeg\r\n\r\n". The map must not be null. Each value is written through its string
     * form, and no part but the file carries a Content-Type.
     */
    String getBoundaryMessage(String boundary, Map<String, Object> map, String fileField, String fileName, String fileType) {
        StringBuffer stringBuffer = new StringBuffer("--");
        stringBuffer.append(boundary);
        stringBuffer.append("\r\n");

        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            stringBuffer.append("Content-Disposition: form-data; name=\"").append(key).append("\"").append("\r\n");
            stringBuffer.append("\r\n");
            stringBuffer.append(entry.getValue());
            stringBuffer.append("\r\n");
            stringBuffer.append("--").append(boundary);
            stringBuffer.append("\r\n");
        }

        stringBuffer.append("Content-Disposition: form-data; name=\"").append(fileField).append("\"")
                .append("; filename=\"").append(fileName).append("\"")
                .append("\r\n");
        stringBuffer.append("Content-Type: ").append(fileType).append("\r\n\r\n");
        return stringBuffer.toString();
    }

    /**
     * Writes the preamble, the file content, then "\r\n--BOUNDARY--\r\n". String bytes use the
     * platform default charset.
     */
    private void writePostBytes(OutputStream os) throws IOException {
        String start = getBoundaryMessage(BOUNDARY, map, fileField, fileName, fileType);
        String end = "\r\n--" + BOUNDARY + "--\r\n";
        os.write(start.getBytes());
        // A set file path wins over the bitmap. If neither is set, the file part is sent empty.
        if (StringUtil3.isEmpty(this.filePath)) {
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
                // The bitmap is recycled once it is compressed at JPEG quality 80, so the caller
                // cannot draw or send it again afterwards.
                bitmap.recycle();
            }
        } else {
            InputStream in = new FileInputStream(this.filePath);
            try {
                byte[] buffer = new byte[256];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
        }
        os.write(end.getBytes());
    }

    /**
     * Builds the whole body in memory. If writing fails (say the file cannot be read), it throws,
     * and Volley hands the request's error listener the failure instead of sending a cut body.
     */
    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            writePostBytes(bos);
        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
            throw new IllegalStateException(e);
        }
        return bos.toByteArray();
    }

    /**
     * Builds the runtime type ApiRespondData<clz> so that Gson fills the generic result field with
     * instances of clz rather than generic maps.
     */
    public ApiRespondData<T> fromJson(String json, Class clz) {
        ParameterizedType type = type(ApiRespondData.class, clz);
        return GSON.fromJson(json, type);
    }

    /**
     * Serializes this request object using the ApiRespondData<clz> type built by type().
     */
    public String toJson(Class<T> clz) {
        ParameterizedType type = type(ApiRespondData.class, clz);
        return GSON.toJson(this, type);
    }

    /**
     * Minimal ParameterizedType for Gson. The owner type is null because ApiRespondData is used as
     * a top-level class.
     */
    private ParameterizedType type(final Class raw, final Type... args) {
        return new ParameterizedType() {

            @Override
            public Type getOwnerType() {
                return null;
            }

            @Override
            public Type getRawType() {
                return raw;
            }

            @Override
            public Type[] getActualTypeArguments() {
                return args;
            }
        };
    }

    /**
     * Merges into the headers set in the constructor. Entries with the same key, including
     * time-stamp and RequestId, are replaced.
     */
    public void addHeaders(HashMap<String, String> map) {
        header.putAll(map);
    }

    /**
     * Returns the live header map, not a copy.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return header;
    }

    /**
     * The boundary here must match the one written by writePostBytes, or the server cannot split
     * the parts.
     */
    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }
}
