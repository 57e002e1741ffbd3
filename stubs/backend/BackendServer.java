// Stand-in for the app's own backend and for the maps web service (geocode, distance matrix,
// directions, place details), which cannot be had here. One HTTP server on 127.0.0.1 serves both,
// in memory: the app's endpoints at the base URL (getBaseUrl) and the maps paths under api/ at the
// same base URL. Drivers are another program: here a trip moves on only through advanceTrip (or
// POST _driver/advance?trip_id=), and a driver answers in the trip's chat only through driverAnswers
// (or POST _driver/message?trip_id=&message=). Started by the tests (BackendServer.start) and by the
// start command (main, which prints the base URL).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.function.Function;

public class BackendServer {
    static final Gson GSON = new Gson();
    static final Random RANDOM = new Random();
    private static long sequence;

    private final HttpServer server;
    private final Map<String, Function<Req, JsonObject>> routes = new HashMap<>();
    final Accounts accounts;
    final Rides rides;
    final Maps maps;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        accounts = new Accounts(this, routes);
        maps = new Maps(this, routes);
        rides = new Rides(this, routes);
    }

    /** Starts the server on the given port of 127.0.0.1; 0 takes a free port. */
    public static BackendServer start(int port) {
        try {
            BackendServer backend = new BackendServer(port);
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base URL of the app's server and of the maps web service, e.g. http://127.0.0.1:PORT/. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(backend.getBaseUrl());
    }

    // Control calls for tests and the start command, standing in for SMS, drivers and the admin.

    /** The secret last sent to the number (verification-send): the SMS code or the flash-call caller. */
    public synchronized String lastVerificationCode(String number) {
        return accounts.lastVerificationCode(number);
    }

    /**
     * What a driver's app does next with the trip: accept it (and come), arrive, start, complete.
     * A scheduled trip gets its driver first. Returns the trip's new is_provider_status, or -1 when
     * the trip is unknown, cancelled, finished or no driver is free.
     */
    public synchronized int advanceTrip(String tripId) {
        return rides.advance(tripId);
    }

    /** The trip's driver writes the message in the trip's chat. Returns false when the trip is unknown or has no driver. */
    public synchronized boolean driverAnswers(String tripId, String message) {
        return rides.answer(tripId, message);
    }

    public synchronized void addScratchCard(String code, double amount) {
        accounts.scratchCards.put(code, amount);
    }

    /** Tips on in every city, as the admin panel turns them on: trips booked from now on wait for a tip when they end. */
    public synchronized void enableTips() {
        rides.cities.forEach(city -> city.addProperty("is_tip", true));
    }

    /** The mirrors and the latest user app version that getappkeys sends, as the admin panel sets them; null sends none. */
    public synchronized void setAppKeys(List<String> mirrors, String userAppVersion) {
        accounts.mirrors = mirrors;
        accounts.userAppVersion = userAppVersion;
    }

    public synchronized void addPromoCode(String code, double amount) {
        rides.promoCodes.put(code, amount);
    }

    /** A notification for the user, as the admin panel sends it; with an image it may be pinned as a banner. */
    public synchronized void addNotification(String userId, String title, String content, String imageUrl, boolean pinned) {
        accounts.notify(userId, title, content, imageUrl, pinned);
    }

    /** A document that the rider must upload (required), or may (optional), as the admin panel asks for it. */
    public synchronized void askForDocument(String userId, String name, boolean required) {
        accounts.addDocument(userId, name, required ? 0 : 1);
    }

    /** The admin panel leaves the text (get_elements_settings key) with no title and text in the language. */
    public synchronized void untranslate(String key, String language) {
        accounts.untranslated.add(key + "/" + language);
    }

    /** The app version that the server holds for the user. */
    public synchronized String appVersionOf(String userId) {
        return str(accounts.users.get(userId), "app_version");
    }

    /** The SMS sent to emergency contacts, each "phone: text". */
    public synchronized List<String> sentSms() {
        return new ArrayList<>(accounts.smsOutbox);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Function<Req, JsonObject> route = routes.get(path);
        JsonObject reply;
        int status = 200;
        try {
            Req req = new Req(exchange);
            if (route == null) {
                status = 404;
                reply = obj("success", false, "message", "no such path: " + path);
            } else {
                synchronized (this) {
                    reply = route.apply(req);
                }
            }
        } catch (Fail f) {
            reply = fail(f.code, f.getMessage());
        } catch (NotFound e) {
            status = 404;
            reply = obj("success", false, "message", e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            reply = obj("success", false, "message", String.valueOf(e));
        }
        byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    // Shared helpers

    /** A failed reply: error_code is looked up by the app as string error_code_N. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** An id a REST route does not hold: HTTP 404, as such a service answers it. */
    static final class NotFound extends RuntimeException {
        NotFound(String message) {
            super(message);
        }
    }

    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            o.add((String) keysAndValues[i], value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        }
        return o;
    }

    static JsonObject ok(String message) {
        return obj("success", true, "error_code", 0, "message", message);
    }

    static JsonObject fail(int code, String message) {
        return obj("success", false, "error_code", code, "message", message);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double num(JsonObject o, String key) {
        try {
            return Double.parseDouble(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonArray point(double lat, double lng) {
        JsonArray a = new JsonArray();
        a.add(lat);
        a.add(lng);
        return a;
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static synchronized String newId() {
        return String.format("5f%022x", ++sequence);
    }

    static synchronized int nextNumber() {
        return (int) ++sequence;
    }

    static String now() {
        return iso(System.currentTimeMillis());
    }

    static String iso(long millis) {
        return utcFormat().format(new Date(millis));
    }

    static long millis(String iso) {
        try {
            return utcFormat().parse(iso).getTime();
        } catch (ParseException e) {
            return System.currentTimeMillis();
        }
    }

    private static SimpleDateFormat utcFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** The field as a list of strings: a JSON array, or empty. */
    static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        JsonElement e = o.get(key);
        if (e != null && e.isJsonArray()) {
            e.getAsJsonArray().forEach(item -> out.add(item.getAsString()));
        }
        return out;
    }

    /**
     * One request's fields in one JSON object, whatever carried them: query, form, JSON body or
     * multipart text parts. A multipart file part gives its file name as the field and its bytes in
     * files.
     */
    static final class Req {
        final JsonObject p = new JsonObject();
        final Map<String, byte[]> files = new HashMap<>();

        Req(HttpExchange exchange) throws IOException {
            putPairs(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (type.startsWith("multipart/") && type.contains("boundary=")) {
                putParts(new String(body, StandardCharsets.ISO_8859_1), type.substring(type.indexOf("boundary=") + 9));
            } else if (text.startsWith("{")) {
                JsonParser.parseString(text).getAsJsonObject().entrySet().forEach(e -> p.add(e.getKey(), e.getValue()));
            } else {
                putPairs(text);
            }
        }

        private void putPairs(String pairs) {
            if (pairs == null || pairs.isEmpty()) {
                return;
            }
            for (String pair : pairs.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                p.addProperty(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        /** The body is read as ISO-8859-1 so that each char is one byte and file bytes survive. */
        private void putParts(String body, String boundary) {
            for (String part : body.split("--" + boundary.replace("\"", ""))) {
                int headersEnd = part.indexOf("\r\n\r\n");
                if (headersEnd < 0) {
                    continue;
                }
                String headers = part.substring(0, headersEnd);
                String content = part.substring(headersEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                String name = headerParam(headers, "name");
                String fileName = headerParam(headers, "filename");
                if (name == null) {
                    continue;
                }
                if (fileName != null) {
                    files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                    p.addProperty(name, fileName);
                } else {
                    p.addProperty(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }

        private static String headerParam(String headers, String param) {
            int at = headers.indexOf("; " + param + "=\"");
            if (at < 0) {
                return null;
            }
            int start = at + param.length() + 4;
            return headers.substring(start, headers.indexOf('"', start));
        }

        String s(String key) {
            return str(p, key);
        }

        double d(String key) {
            return num(p, key);
        }

        int i(String key) {
            return (int) Math.round(d(key));
        }

        boolean b(String key) {
            String v = s(key);
            return v.equals("true") || v.equals("1");
        }

        /** The field's text, or a failure 413 when it is missing or empty. */
        String required(String key) {
            String v = s(key).trim();
            if (v.isEmpty()) {
                throw new Fail(413, key + " is missing");
            }
            return v;
        }
    }
}
