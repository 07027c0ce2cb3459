/*
 * Performs one HttpURLConnection exchange and hands the outcome to a ResponseCallback, which is
 * therefore called on the request's thread, not the caller's. Subclasses only fix the method and
 * whether a JSON body is sent.
 */
package app.net;

import app.callbacks.ResponseCallback;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One request, sent on its own thread by start(). The callback gets the HTTP status code and the
 * reply's body, or "-1" and the error's message when no reply came.
 */
abstract class HttpRequest extends Thread {
    private final String method;
    private final String url;
    private final JsonObject body;
    private final ResponseCallback callback;

    HttpRequest(String method, String url, JsonObject body, ResponseCallback callback) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The code stays "-1" if the connection fails before a status is read; a failure after
        // that keeps the real status with the error's text.
        String code = "-1";
        String message;
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // Only a non-null body turns output on, so GET and DELETE send no body and no
            // Content-Type.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            final int status = connection.getResponseCode();
            code = String.valueOf(status);
            // From status 400 up, the text is on the error stream, which can be null and then
            // gives an empty message.
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                message = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // String.valueOf turns a null exception message into the text "null".
            message = String.valueOf(e.getMessage());
        }
        // Only IOException is caught, so any other exception ends the thread without a callback.
        callback.onResponse(code, message);
    }
}
