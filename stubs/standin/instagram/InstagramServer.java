/*
 * Stand-in for the Instagram private API, which can't be reached from here. It answers the calls
 * that the app's client (drarotro.follow.unfollow.Instagram4Android) makes, from the accounts and
 * follow edges of seed.json beside it: login checks the password and opens a session (a cookie),
 * calls without a session are refused with an empty body, the following and followers lists come
 * in pages of the seed's page_size, and follow and unfollow change the stored edges.
 * Alone: mvn -q compile exec:java [-Dexec.args=PORT]; tests start it in-process with start(0).
 */
package standin.instagram;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InstagramServer {

    private static final String API = "/api/v1/";
    private static final Pattern LIST = Pattern.compile("friendships/(\\d+)/(following|followers)/");
    private static final Pattern CHANGE = Pattern.compile("friendships/(create|destroy)/(\\d+)/");

    private final ObjectMapper json = new ObjectMapper();
    private final HttpServer http;
    private final int pageSize;
    private final Map<Long, ObjectNode> accounts = new LinkedHashMap<>();
    /** Follow edges in the order they were made: {follower, followee}. */
    private final List<long[]> follows = new ArrayList<>();
    private final Map<String, Long> sessions = new HashMap<>();

    private InstagramServer(int port) throws IOException {
        JsonNode seed;
        try (InputStream in = InstagramServer.class.getResourceAsStream("seed.json")) {
            seed = json.readTree(in);
        }
        pageSize = seed.get("page_size").asInt();
        for (JsonNode user : seed.get("users")) {
            accounts.put(user.get("pk").asLong(), (ObjectNode) user);
        }
        for (JsonNode edge : seed.get("follows")) {
            follows.add(new long[]{edge.get(0).asLong(), edge.get(1).asLong()});
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * Starts a server with the seed's data on the port, or on a free one for 0.
     */
    public static InstagramServer start(int port) throws IOException {
        return new InstagramServer(port);
    }

    /**
     * The API base URL that the client's "instagram.api.url" setting takes.
     */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + API;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        InstagramServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in Instagram server on " + server.url() + " (Ctrl-C stops it)");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String call = path.startsWith(API) ? path.substring(API.length()) : "";
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        Map<String, String> body = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        synchronized (this) {
            Matcher list = LIST.matcher(call);
            Matcher change = CHANGE.matcher(call);
            Long me = session(exchange);
            if (call.equals("accounts/login/")) {
                login(exchange, body.get("username"), body.get("password"));
            } else if (!list.matches() && !change.matches()) {
                send(exchange, 404, null);
            } else if (me == null) {
                send(exchange, 403, null);
            } else if (list.matches()) {
                list(exchange, Long.parseLong(list.group(1)), list.group(2).equals("following"), query.get("max_id"));
            } else {
                long other = Long.parseLong(change.group(2));
                follows.removeIf(edge -> edge[0] == me && edge[1] == other);
                if (change.group(1).equals("create")) {
                    follows.add(new long[]{me, other});
                }
                send(exchange, 200, json.createObjectNode().put("status", "ok"));
            }
        }
    }

    private void login(HttpExchange exchange, String username, String password) throws IOException {
        for (ObjectNode account : accounts.values()) {
            if (account.get("username").asText().equals(username) && account.get("password").asText().equals(password)) {
                String session = UUID.randomUUID().toString();
                sessions.put(session, account.get("pk").asLong());
                exchange.getResponseHeaders().add("Set-Cookie", "sessionid=" + session + "; Path=/");
                ObjectNode answer = json.createObjectNode().put("status", "ok");
                answer.set("logged_in_user", summary(account));
                send(exchange, 200, answer);
                return;
            }
        }
        send(exchange, 400, json.createObjectNode().put("status", "fail")
                .put("message", "The username or password you entered is incorrect."));
    }

    private void list(HttpExchange exchange, long pk, boolean following, String maxId) throws IOException {
        List<ObjectNode> all = new ArrayList<>();
        for (long[] edge : follows) {
            if (edge[following ? 0 : 1] == pk) {
                all.add(summary(accounts.get(edge[following ? 1 : 0])));
            }
        }
        int from = maxId == null ? 0 : Integer.parseInt(maxId);
        int to = Math.min(all.size(), from + pageSize);
        ObjectNode answer = json.createObjectNode().put("status", "ok").put("big_list", to < all.size());
        answer.putArray("users").addAll(all.subList(Math.min(from, to), to));
        if (to < all.size()) {
            answer.put("next_max_id", String.valueOf(to));
        }
        send(exchange, 200, answer);
    }

    private ObjectNode summary(ObjectNode account) {
        ObjectNode user = account.deepCopy();
        user.remove("password");
        user.put("profile_pic_url", "http://127.0.0.1:" + http.getAddress().getPort() + "/" + account.get("profile_pic_url").asText());
        return user;
    }

    private Long session(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            for (String cookie : header.split(";\\s*")) {
                if (cookie.startsWith("sessionid=")) {
                    return sessions.get(cookie.substring("sessionid=".length()));
                }
            }
        }
        return null;
    }

    private void send(HttpExchange exchange, int status, ObjectNode answer) throws IOException {
        byte[] bytes = answer == null ? new byte[0] : json.writeValueAsBytes(answer);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }
}
