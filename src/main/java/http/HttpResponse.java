package http;

/**
 * Answer of a plain JSON post ({@link HttpClient}): the whole text and its "data" field.
 */
public class HttpResponse {
    private final String body;
    private final String data;

    public HttpResponse(String body, String data) {
        this.body = body;
        this.data = data;
    }

    public String getBody() {
        return body;
    }

    /** The "data" field of the JSON answer, or null. */
    public String getData() {
        return data;
    }
}
