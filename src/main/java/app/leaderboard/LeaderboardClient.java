/*
 * Client for a remote leaderboard service that keeps its identity in the "GfHsLib" preferences,
 * with the user id under "GfHsUser" and the game id under "GameId". registerGame must run first:
 * it stores the game id and, when no user id is stored, registers one derived from ANDROID_ID. The
 * other methods report onUserDeleted while no user id is stored. Each request runs through the
 * request classes with a ResponseCallback, and only code "200" with status "OK" counts as success;
 * other outcomes mostly produce no callback. loadLeaderboard and submitScore share the boards
 * cache, and selectBoard records the period so that updateNickname can reload the same view.
 */
package app.leaderboard;

import app.callbacks.ResponseCallback;
import app.net.DeleteRequest;
import app.net.GetRequest;
import app.net.PostRequest;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;

public class LeaderboardClient {
    /**
     * Holds the "data" object of the last successful load or score submission. While it is set,
     * loadLeaderboard can answer from it without a request.
     */
    private JsonObject boards = null;
    /**
     * Stays -1 until selectBoard matches an index; updateNickname reloads only once a period has
     * been chosen.
     */
    private int period = -1;

    // The server's base address, read at each request: the system property leaderboard.server.
    private static String server() {
        return System.getProperty("leaderboard.server", "https://api.example");
    }

    /**
     * onHsReady means a user id is stored. onUserDeleted covers both a missing id and a rejected
     * registration. onConnectionLost is reported only by methods that check the network first.
     */
    public interface LeaderboardCallback {
        void onLeaderboardReady(JsonObject data);
        void onHsReady();
        void onUserDeleted();
        void onConnectionLost();
    }

    public void updateNickname(Context context, String nickname, LeaderboardCallback callback) {
        if (context == null) return;
        if (!isNetworkAvailable(context)) {
            if (callback != null) callback.onConnectionLost();
            return;
        }

        final SharedPreferences preferences = context.getSharedPreferences("GfHsLib", Context.MODE_PRIVATE);
        final String user = preferences.getString("GfHsUser", null);
        if (user == null) {
            if (callback != null) callback.onUserDeleted();
            return;
        }

        // Encodes the nickname for a form or URL, so "Ann Lee" becomes "Ann+Lee". If encoding
        // fails, the raw nickname is sent.
        try { nickname = URLEncoder.encode(nickname, "UTF-8"); } catch (Throwable ignored) {}

        final JsonObject json = new JsonObject();
        json.addProperty("nickname", nickname);
        json.addProperty("id", user);

        final ResponseCallback cb = new ResponseCallback() {
            @Override
            public void onResponse(final String code, final String message) {
                if (code.equals("200")) {
                    final JsonObject json = (JsonObject) JsonParser.parseString(message);
                    if (json.has("status") && "OK".equals(json.get("status").getAsString())) {
                        // After a successful rename, the last chosen period is reloaded with
                        // forceUpdate set, bypassing the cache. If no period was ever chosen,
                        // nothing is reported.
                        if (context != null && json.has("data") && period != -1) {
                            loadLeaderboard(context, "" + period, true, callback);
                        }
                    }
                }
            }
        };

        final PostRequest request = new PostRequest(server() + "/user", json, cb);
        request.start();
    }
    /**
     * No network check here, and the stored id is appended to the query unencoded.
     */
    public void deleteUser(Context context, LeaderboardCallback callback) {
        if (context == null) return;

        final SharedPreferences preferences = context.getSharedPreferences("GfHsLib", Context.MODE_PRIVATE);
        final String user = preferences.getString("GfHsUser", null);
        if (user == null) {
            if (callback != null) callback.onUserDeleted();
            return;
        }

        final String url = server() + "/user?id=" + user;
        final ResponseCallback cb = new ResponseCallback() {
            @Override
            public void onResponse(final String code, final String message) {
                if (code.equals("200")) {
                    final JsonObject json = (JsonObject) JsonParser.parseString(message);
                    if (json.has("status") && "OK".equals(json.get("status").getAsString())) {
                        // Removing the stored id makes later calls report onUserDeleted until
                        // registerGame registers a new one.
                        preferences.edit().remove("GfHsUser").commit();
                        if (callback != null) callback.onUserDeleted();
                    }
                }
            }
        };

        final DeleteRequest request = new DeleteRequest(url, cb);
        request.start();
    }

    public void loadLeaderboard(Context context, final String index, final boolean forceUpdate, LeaderboardCallback callback) {
        // The cached path needs a cache, no forceUpdate and a non-null callback. index must parse
        // as an integer or parseInt throws, and values outside 0–2 yield null data.
        if (boards != null && !forceUpdate && callback != null) {
            final JsonObject json = selectBoard(Integer.parseInt(index), boards);
            callback.onLeaderboardReady(json);
            return;
        }

        if (context == null) return;
        if (!isNetworkAvailable(context)) {
            if (callback != null) callback.onConnectionLost();
            return;
        }

        final SharedPreferences preferences = context.getSharedPreferences("GfHsLib", Context.MODE_PRIVATE);
        final String user = preferences.getString("GfHsUser", null);
        if (user == null) {
            if (callback != null) callback.onUserDeleted();
            return;
        }

        final String gameId = preferences.getString("GameId", null);
        // Without a stored game id, which registerGame provides, the method returns without any
        // callback.
        if (gameId == null) return;

        // Asks for 20 entries in the "down" direction; for game "g1" and user "u1", the path is
        // /board/g1/down/20?id=u1.
        final String url = server() + "/board/" + gameId + "/down/20?id=" + user;
        final ResponseCallback cb = new ResponseCallback() {
            @Override
            public void onResponse(final String code, final String message) {
                if (code.equals("200")) {
                    final JsonObject json = (JsonObject) JsonParser.parseString(message);
                    if (json.has("status") && "OK".equals(json.get("status").getAsString())) {
                        if (context != null && json.has("data")) {
                            // Replaces the whole cache, so later non-forced loads of any period
                            // read from this response.
                            boards = json.getAsJsonObject("data");
                            if (callback != null) {
                                final JsonObject d = selectBoard(Integer.parseInt(index), boards);
                                callback.onLeaderboardReady(d);
                            }
                        }
                    }
                }
            }
        };

        final GetRequest request = new GetRequest(url, cb);
        request.start();
    }
    /**
     * The game id is stored before the user check, so it is saved even when registration later
     * fails or returns early.
     */
    public void registerGame(final Context context, final String gameId, final LeaderboardCallback callback) {
        if (context == null) return;
        if (!isNetworkAvailable(context)) {
            if (callback != null) callback.onConnectionLost();
            return;
        }

        final SharedPreferences preferences = context.getSharedPreferences("GfHsLib", Context.MODE_PRIVATE);
        preferences.edit().putString("GameId", gameId).commit();
        final String user = preferences.getString("GfHsUser", null);
        if (user == null) {
            final String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Registration needs a 16-character ANDROID_ID; otherwise it returns with no callback.
            if (id == null || id.length() != 16) return;

            final JsonObject json = new JsonObject();
            json.addProperty("aid", id);

            final ResponseCallback cb = new ResponseCallback() {
                @Override
                public void onResponse(final String code, final String message) {
                    if (code.equals("200")) {
                        final JsonObject json = (JsonObject) JsonParser.parseString(message);
                        if (json.has("status") && "OK".equals(json.get("status").getAsString())) {
                            if (context != null && json.has("data")) {
                                final JsonObject data = json.getAsJsonObject("data");
                                if (data != null && data.has("id")) {
                                    // The server-assigned id from data.id becomes the stored user
                                    // id used by every other call.
                                    preferences.edit().putString("GfHsUser", data.get("id").getAsString()).commit();
                                    if (callback != null) callback.onHsReady();
                                }
                            }
                        } else {
                            if (callback != null) callback.onUserDeleted();
                        }
                    } else {
                        if (callback != null) callback.onUserDeleted();
                    }
                }
            };

            final PostRequest request = new PostRequest(server() + "/register", json, cb);
            request.start();
        } else {
            // A user is already stored, so no request is made.
            if (callback != null) callback.onHsReady();
        }
    }
    /**
     * Only checks local storage; the network check just decides whether onConnectionLost is
     * reported first.
     */
    public void verifyUser(final Context context, final LeaderboardCallback callback) {
        if (context == null) return;
        if (!isNetworkAvailable(context)) {
            if (callback != null) callback.onConnectionLost();
            return;
        }

        final SharedPreferences preferences = context.getSharedPreferences("GfHsLib", Context.MODE_PRIVATE);
        final String user = preferences.getString("GfHsUser", null);
        if (user == null) {
            if (callback != null) callback.onUserDeleted();
        } else {
            if (callback != null) callback.onHsReady();
        }
    }
    /**
     * There is no network check, and a missing game id is sent as a JSON null. It requests 20
     * entries "down", like loadLeaderboard.
     */
    public void submitScore(Context context, final String score, final String details, final String language, LeaderboardCallback callback) {
        if (context == null) return;

        final SharedPreferences preferences = context.getSharedPreferences("GfHsLib", Context.MODE_PRIVATE);
        final String user = preferences.getString("GfHsUser", null);
        if (user == null) {
            if (callback != null) callback.onUserDeleted();
            return;
        }

        final String gameId = preferences.getString("GameId", null);
        final JsonObject json = new JsonObject();
        json.addProperty("gameId", gameId);
        json.addProperty("score", score);
        json.addProperty("id", user);
        json.addProperty("nElem", "20");
        json.addProperty("dir", "down");
        if (language != null) {
            json.addProperty("lang", language);
        }
        json.addProperty("details", details);

        final ResponseCallback cb = new ResponseCallback() {
            @Override
            public void onResponse(final String code, final String message) {
                if (code.equals("200")) {
                    final JsonObject json = (JsonObject) JsonParser.parseString(message);
                    if (json.has("status") && "OK".equals(json.get("status").getAsString())) {
                        // Unlike loadLeaderboard, this requires "data" to be an object before it
                        // is cached.
                        if (context != null && json.has("data") && json.get("data").isJsonObject()) {
                            boards = json.getAsJsonObject("data");
                            if (callback != null) {
                                // A submission always reports the all-time board, which also sets
                                // period to 0.
                                final JsonObject d = selectBoard(0, boards);
                                callback.onLeaderboardReady(d);
                            }
                        }
                    }
                }
            }
        };

        final PostRequest request = new PostRequest(server() + "/score", json, cb);
        request.start();
    }

    // index 0 = all time, 1 = month, 2 = week; remembers the chosen period
    private JsonObject selectBoard(final int index, final JsonObject json) {
        // Returns null and leaves period unchanged when the input is null, has no "boards", or the
        // index is outside 0–2; a missing board key also yields null.
        if (json != null) {
            if (json.has("boards")) {
                final JsonObject d = json.getAsJsonObject("boards");
                switch (index) {
                    case 0: {
                        period = index;
                        return d.getAsJsonObject("all_time");
                    }
                    case 1: {
                        period = index;
                        return d.getAsJsonObject("month");
                    }
                    case 2: {
                        period = index;
                        return d.getAsJsonObject("week");
                    }
                }
            }
        }
        return null;
    }

    /**
     * Counts a network that is still connecting as available; any exception is printed and treated
     * as offline.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) return false;
            final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnectedOrConnecting();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}
