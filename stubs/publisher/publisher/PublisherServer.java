package publisher;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the publisher's API server, which can't be had here. It serves the app's API
 * (ApiClient's BASE_URL) and the images under R.string.download_link from stubs/publisher: its
 * data.json, read at start and kept in memory, and the PNGs in uploads/. It listens on 127.0.0.1:
 * the API over TLS on port 443, with the key the build made (target/publisher.p12, which the tests
 * trust), and the images on port 80; stubs/hosts, given to the JVM as jdk.net.hosts.file, points
 * publisher.example here.
 * Payments are a billing service and are not rebuilt: no payment exists until a test records one.
 */
public class PublisherServer {

    private static final File HOME = new File("stubs/publisher");
    private static final String SUCCESS = "101";
    private static final String FAILURE = "102";

    private final HttpServer server;
    private final HttpsServer apiServer;
    private final JsonObject data;

    /** While set, every API call answers HTTP 500 with no JSON, as a failing server does; only tests set it. */
    public volatile boolean failing;

    private PublisherServer() throws IOException {
        try (Reader reader = Files.newBufferedReader(new File(HOME, "data.json").toPath(), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/magazine/uploads/", this::image);
        apiServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        apiServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
        apiServer.createContext("/magazine/index.php/api/", this::api);
    }

    /** TLS with the key the build made for publisher.example (target/publisher.p12), which the tests trust. */
    private static SSLContext tls() throws IOException {
        try (InputStream in = new FileInputStream("target/publisher.p12")) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "publisher".toCharArray());
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, "publisher".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Starts a server with fresh state from data.json. */
    public static PublisherServer start() throws IOException {
        PublisherServer publisher = new PublisherServer();
        publisher.server.start();
        publisher.apiServer.start();
        return publisher;
    }

    public void stop() {
        server.stop(0);
        apiServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Publisher API stand-in on https://publisher.example/magazine/index.php/api/ (127.0.0.1:443)");
    }

    /** Records a payment of magazine mid by the user email on that device; only tests call it. */
    public synchronized void recordPayment(String email, String mid, String deviceId) {
        JsonArray payments = data.getAsJsonArray("payments");
        JsonObject payment = new JsonObject();
        payment.addProperty("pid", String.valueOf(payments.size() + 1));
        payment.addProperty("mid", mid);
        payment.addProperty("amount", find("magazines", "mid", mid).get("amount").getAsString());
        payment.addProperty("paid_date", String.valueOf(System.currentTimeMillis() / 1000));
        payment.addProperty("payment_gateway", "card");
        payment.addProperty("payment_status", "success");
        payment.addProperty("transaction_id", "T" + (payments.size() + 1));
        payment.addProperty("name", find("users", "email", email).get("full_name").getAsString());
        payment.addProperty("device_id", deviceId);
        payment.addProperty("email", email);
        payments.add(payment);
    }

    /** A copy of the server's current state, as data.json holds it. */
    public synchronized JsonObject state() {
        return data.deepCopy();
    }

    private synchronized void api(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring("/magazine/index.php/api/".length());
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JsonObject reply = new JsonObject();
        if (failing) {
            send(exchange, 500, "text/plain", "Server error".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (call.equals("get_magazines/")) {
            reply.add("magazines", data.get("magazines"));
            reply.add("magazine_pages", data.get("magazine_pages"));
        } else if (call.equals("get_years")) {
            TreeSet<String> years = new TreeSet<>();
            for (JsonElement magazine : data.getAsJsonArray("magazines")) {
                years.add(magazine.getAsJsonObject().get("year").getAsString());
            }
            reply.add("years", new Gson().toJsonTree(years));
        } else if (call.startsWith("addview//")) {
            JsonObject magazine = find("magazines", "mid", call.substring("addview//".length()));
            if (magazine != null) {
                magazine.addProperty("views", String.valueOf(magazine.get("views").getAsInt() + 1));
            }
            reply.addProperty("code", magazine != null ? SUCCESS : FAILURE);
        } else if (call.equals("login/")) {
            JsonObject user = find("users", "email", form.get("email"));
            boolean match = user != null && user.get("password").getAsString().equals(form.get("password"));
            reply.addProperty("code", match ? SUCCESS : FAILURE);
        } else if (call.equals("register/")) {
            boolean known = find("users", "email", form.get("email")) != null;
            if (!known) {
                JsonObject user = new JsonObject();
                for (String field : new String[]{"email", "password", "full_name", "mobile_no"}) {
                    user.addProperty(field, form.get(field));
                }
                data.getAsJsonArray("users").add(user);
            }
            reply.addProperty("code", known ? FAILURE : SUCCESS);
        } else if (call.equals("change_password/")) {
            JsonObject user = find("users", "email", form.get("email"));
            boolean match = user != null && user.get("password").getAsString().equals(form.get("old_password"));
            if (match) {
                user.addProperty("password", form.get("new_password"));
            }
            reply.addProperty("code", match ? SUCCESS : FAILURE);
        } else if (call.equals("reset_password/")) {
            reply.addProperty("code", find("users", "email", form.get("email")) != null ? SUCCESS : FAILURE);
        } else if (call.equals("get_reviews/")) {
            reply.add("magazine", find("magazines", "mid", form.get("mid")));
            reply.add("review", filter("reviews", "mid", form.get("mid")));
        } else if (call.equals("add_rating/")) {
            reply.addProperty("code", addRating(form) ? SUCCESS : FAILURE);
        } else if (call.equals("get_notifications/")) {
            reply.add("notification", data.get("notifications"));
        } else if (call.equals("payment_history/")) {
            reply.add("payment", filter("payments", "email", form.get("email")));
        } else {
            send(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Stores the review and counts the rating in the magazine's counts and average. */
    private boolean addRating(Map<String, String> form) {
        JsonObject magazine = find("magazines", "mid", form.get("mid"));
        JsonObject user = find("users", "email", form.get("email"));
        int rating;
        try {
            rating = Integer.parseInt(form.get("rating"));
        } catch (NumberFormatException e) {
            return false;
        }
        if (magazine == null || user == null || rating < 1 || rating > 5) {
            return false;
        }
        JsonObject review = new JsonObject();
        review.addProperty("mid", form.get("mid"));
        review.addProperty("name", user.get("full_name").getAsString());
        review.addProperty("rating", String.valueOf(rating));
        review.addProperty("review", form.get("review"));
        data.getAsJsonArray("reviews").add(review);

        String key = rating + "_rating";
        magazine.addProperty(key, String.valueOf(magazine.get(key).getAsInt() + 1));
        int count = 0;
        int sum = 0;
        for (int stars = 1; stars <= 5; stars++) {
            int n = magazine.get(stars + "_rating").getAsInt();
            count += n;
            sum += stars * n;
        }
        magazine.addProperty("avg_rating", String.format(Locale.ROOT, "%.1f", (float) sum / count));
        return true;
    }

    private void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/magazine/uploads/".length());
        File file = new File(HOME, "uploads/" + name);
        if (name.isEmpty() || name.contains("/") || !file.isFile()) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
        }
    }

    private JsonObject find(String table, String key, String value) {
        JsonArray rows = filter(table, key, value);
        return rows.size() == 0 ? null : rows.get(0).getAsJsonObject();
    }

    private JsonArray filter(String table, String key, String value) {
        JsonArray rows = new JsonArray();
        for (JsonElement row : data.getAsJsonArray(table)) {
            if (row.getAsJsonObject().get(key).getAsString().equals(value)) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
