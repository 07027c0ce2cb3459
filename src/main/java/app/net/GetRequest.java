/*
 * A bodiless HTTP GET, which start() runs on its own thread.
 */
package app.net;

import app.callbacks.ResponseCallback;

public class GetRequest extends HttpRequest {
    public GetRequest(String url, ResponseCallback callback) {
        super("GET", url, null, callback);
    }
}
