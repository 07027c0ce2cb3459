/*
 * A bodiless HTTP DELETE, which start() runs on its own thread.
 */
package app.net;

import app.callbacks.ResponseCallback;

public class DeleteRequest extends HttpRequest {
    public DeleteRequest(String url, ResponseCallback callback) {
        super("DELETE", url, null, callback);
    }
}
