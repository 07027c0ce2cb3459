/*
 * An HTTP POST that sends its JsonObject as UTF-8 JSON on its own thread.
 */
package app.net;

import app.callbacks.ResponseCallback;

import com.google.gson.JsonObject;

public class PostRequest extends HttpRequest {
    public PostRequest(String url, JsonObject body, ResponseCallback callback) {
        super("POST", url, body, callback);
    }
}
