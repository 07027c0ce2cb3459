/*
 * A single callback that receives a status code string and text.
 */
package app.callbacks;

public interface ResponseCallback {
    void onResponse(String code, String message);
}
