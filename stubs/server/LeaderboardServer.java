// Stand-in for the game's leaderboard server (not to be had here): an in-memory server on this
// machine that answers what LeaderboardClient sends, computed from what it was sent.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LeaderboardServer {
    private static final class Score {
        final String gameId;
        final String userId;
        final long value;
        final long time = System.currentTimeMillis();

        Score(String gameId, String userId, long value) {
            this.gameId = gameId;
            this.userId = userId;
            this.value = value;
        }
    }

    private final Map<String, String> idsByAid = new HashMap<>();
    private final Map<String, String> nicknames = new HashMap<>();
    private final List<Score> scores = new ArrayList<>();

    /** Starts a server on 127.0.0.1 at the port (0 takes a free one). */
    public static HttpServer start(int port) throws IOException {
        final LeaderboardServer state = new LeaderboardServer();
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", state::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        final HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Leaderboard stand-in listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JsonObject reply;
        try {
            reply = answer(exchange);
        } catch (RuntimeException e) {
            reply = status("ERROR");
        }
        final byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(HttpExchange exchange) throws IOException {
        final String method = exchange.getRequestMethod();
        final String[] path = exchange.getRequestURI().getPath().split("/");
        final String query = exchange.getRequestURI().getQuery();
        final String queryId = query != null && query.startsWith("id=") ? query.substring(3) : null;
        final JsonObject body = method.equals("POST")
                ? JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                : null;
        final String id = body != null && body.has("id") ? body.get("id").getAsString() : queryId;
        final String route = method + " " + path[1];

        if (route.equals("POST register")) {
            final String userId = idsByAid.computeIfAbsent(body.get("aid").getAsString(), aid -> String.valueOf(idsByAid.size() + 1));
            nicknames.putIfAbsent(userId, "Player " + userId);
            return ok(user(userId));
        }
        if (!nicknames.containsKey(id)) return status("ERROR");
        switch (route) {
            case "POST user":
                nicknames.put(id, URLDecoder.decode(body.get("nickname").getAsString(), StandardCharsets.UTF_8));
                return ok(user(id));
            case "DELETE user":
                nicknames.remove(id);
                scores.removeIf(score -> score.userId.equals(id));
                return status("OK");
            case "POST score":
                final String gameId = body.get("gameId").getAsString();
                scores.add(new Score(gameId, id, Long.parseLong(body.get("score").getAsString())));
                return ok(boards(gameId, body.get("dir").getAsString(), body.get("nElem").getAsInt()));
            case "GET board":
                return ok(boards(path[2], path[3], Integer.parseInt(path[4])));
            default:
                return status("ERROR");
        }
    }

    private JsonObject user(String id) {
        final JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("nickname", nicknames.get(id));
        return user;
    }

    /** All time, the last 30 days and the last 7: each user's best score, at most n, best first. */
    private JsonObject boards(String gameId, String dir, int n) {
        final JsonObject all = new JsonObject();
        all.add("all_time", board(gameId, dir, n, Long.MIN_VALUE));
        all.add("month", board(gameId, dir, n, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30)));
        all.add("week", board(gameId, dir, n, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7)));
        final JsonObject data = new JsonObject();
        data.add("boards", all);
        return data;
    }

    private JsonObject board(String gameId, String dir, int n, long since) {
        // "down" puts the highest score first; any other direction the lowest.
        final Comparator<Long> order = dir.equals("down") ? Comparator.reverseOrder() : Comparator.naturalOrder();
        final Map<String, Long> best = new LinkedHashMap<>();
        for (Score score : scores) {
            if (!score.gameId.equals(gameId) || score.time < since) continue;
            best.merge(score.userId, score.value, (a, b) -> order.compare(a, b) <= 0 ? a : b);
        }
        final JsonArray entries = new JsonArray();
        best.entrySet().stream().sorted(Map.Entry.comparingByValue(order)).limit(n).forEach(entry -> {
            final JsonObject row = user(entry.getKey());
            row.addProperty("rank", entries.size() + 1);
            row.addProperty("score", entry.getValue());
            entries.add(row);
        });
        final JsonObject board = new JsonObject();
        board.add("entries", entries);
        return board;
    }

    private static JsonObject ok(JsonObject data) {
        final JsonObject reply = status("OK");
        reply.add("data", data);
        return reply;
    }

    private static JsonObject status(String status) {
        final JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        return reply;
    }
}
