// Stand-in for the quiz server that JsonUtils calls (it can't be reached from here): a small HTTP
// server on this machine that answers GetTest.php, GetQuestions.php and InsertAppUser.php from a
// working copy of a JSON data file of tests, questions and users. The app's addresses stay as they
// are: useAsProxy() points this JVM's plain-HTTP requests at the server, which routes them by path.
package quizserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

public class QuizServer {

    public static final Path DATA = Paths.get("stubs/quiz-server/quiz-data.json");

    private final Gson gson = new Gson();
    private final Path dataFile;
    private final HttpServer server;

    /** Serves a working copy of the data file, so the shipped one stays as it is. */
    public QuizServer(Path source) throws IOException {
        dataFile = Files.createTempFile("quiz-data", ".json");
        Files.copy(source, dataFile, StandardCopyOption.REPLACE_EXISTING);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void useAsProxy() {
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public Path dataFile() {
        return dataFile;
    }

    public void stop() throws IOException {
        server.stop(0);
        Files.deleteIfExists(dataFile);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        JsonObject data = gson.fromJson(Files.readString(dataFile), JsonObject.class);
        JsonObject answer = new JsonObject();
        if (path.endsWith("/GetTest.php")) {
            answer.add("Test", select(data.getAsJsonArray("Test"), "Name", params.get("Name"), null));
        } else if (path.endsWith("/GetQuestions.php")) {
            answer.add("Questions", select(data.getAsJsonArray("Questions"), "TestID", params.get("TestID"), params.get("Date")));
        } else if (path.endsWith("/InsertAppUser.php")) {
            answer.addProperty("result", insertUser(data.getAsJsonArray("Users"), params));
            Files.writeString(dataFile, gson.toJson(data));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The rows whose key equals value and, where newerThan is given, whose Date is later. */
    private static JsonArray select(JsonArray rows, String key, String value, String newerThan) {
        JsonArray selected = new JsonArray();
        for (JsonElement row : rows) {
            JsonObject o = row.getAsJsonObject();
            if (o.get(key).getAsString().equals(value)
                    && (newerThan == null || o.get("Date").getAsString().compareTo(newerThan) > 0)) {
                selected.add(o);
            }
        }
        return selected;
    }

    /** Stores the user by its mac, a new one or an update, and answers which it was. */
    private static String insertUser(JsonArray users, Map<String, String> params) {
        JsonObject user = null;
        for (JsonElement row : users) {
            if (row.getAsJsonObject().get("mac").getAsString().equals(params.get("mac"))) {
                user = row.getAsJsonObject();
            }
        }
        String result = user == null ? "inserted" : "updated";
        if (user == null) {
            user = new JsonObject();
            users.add(user);
        }
        for (String key : new String[] {"mac", "gcmcode", "appid"}) {
            user.addProperty(key, params.get(key));
        }
        return result;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }
}
