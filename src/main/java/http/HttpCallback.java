package http;

import android.content.Context;

/**
 * Answer of a plain JSON post ({@link HttpClient}), on the main thread.
 */
public abstract class HttpCallback {
    protected final Context context;

    public HttpCallback(Context context) {
        this.context = context;
    }

    public abstract void onSuccess(HttpResponse response);

    public void onError(String msg) {
    }
}
