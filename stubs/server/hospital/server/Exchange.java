package hospital.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the hospital server replacement: one request (its URL, query and form parameters,
 * headers and body) and the answer a handler gives to it.
 */
public final class Exchange {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    public final HttpExchange http;
    public final String method;
    /** The request path, e.g. /MobileWeb/register/find. */
    public final String path;
    /** The raw query string, or "" when there is none. */
    public final String query;
    /** The request body as text (a form, JSON or nothing). */
    public final String body;
    /** Query and form parameters in the order they came; a form item without "=" has the value "". */
    public final Map<String, List<String>> params = new LinkedHashMap<>();

    Exchange(HttpExchange http) throws IOException {
        this.http = http;
        method = http.getRequestMethod();
        path = http.getRequestURI().getRawPath();
        String q = http.getRequestURI().getRawQuery();
        query = q == null ? "" : q;
        body = new String(http.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        parse(query);
        String type = header("Content-Type");
        if (type == null || !(type.contains("json") || type.contains("xml"))) parse(body);
    }

    private void parse(String form) {
        for (String item : form.split("&")) {
            if (item.isEmpty()) continue;
            int eq = item.indexOf('=');
            String name = decode(eq < 0 ? item : item.substring(0, eq));
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(eq < 0 ? "" : decode(item.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) { // a raw "%" that the caller did not encode
            return s;
        }
    }

    /** The first value of a parameter, or null. */
    public String param(String name) {
        List<String> values = params.get(name);
        return values == null ? null : values.get(0);
    }

    /** All values of a parameter (e.g. sect=A&sect=B), possibly none. */
    public List<String> params(String name) {
        return params.getOrDefault(name, List.of());
    }

    public String header(String name) {
        return http.getRequestHeaders().getFirst(name);
    }

    /** scheme://host:port as the client asked for it, e.g. https://oauth.example:9000. */
    public String base() {
        return (http instanceof HttpsExchange ? "https://" : "http://") + header("Host");
    }

    /** The whole URL without the query, e.g. https://webreg.hospital-three.example/RegServices/GetDoctor.ashx. */
    public String url() {
        return base() + path;
    }

    /** The token of an "Authorization: Bearer ..." header (any case), or null. */
    public String bearer() {
        String[] auth = authorization();
        return auth != null && auth[0].equalsIgnoreCase("bearer") ? auth[1] : null;
    }

    /** {user, password} of an "Authorization: Basic ..." header, or null. */
    public String[] basic() {
        String[] auth = authorization();
        if (auth == null || !auth[0].equalsIgnoreCase("basic")) return null;
        String pair = new String(Base64.getDecoder().decode(auth[1].trim()), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        return colon < 0 ? null : new String[]{pair.substring(0, colon), pair.substring(colon + 1)};
    }

    private String[] authorization() {
        String value = header("Authorization");
        return value == null || value.indexOf(' ') < 0 ? null : value.split(" ", 2);
    }

    public void send(int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        http.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        http.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = http.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** 200 with plain text, e.g. the CSV lines the registration calls return. */
    public void text(String text) throws IOException {
        send(200, "text/plain", text);
    }

    /** 200 with a value (maps, lists, strings, numbers) written as JSON. */
    public void json(Object value) throws IOException {
        json(200, value);
    }

    public void json(int status, Object value) throws IOException {
        send(status, "application/json", GSON.toJson(value));
    }

    /** A JSON error answer {"error": error}. */
    public void error(int status, String error) throws IOException {
        json(status, Map.of("error", error));
    }

    public void redirect(String location) throws IOException {
        http.getResponseHeaders().set("Location", location);
        send(302, "text/plain", "");
    }
}
