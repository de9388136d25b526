/*
 * Wraps one OkHttpClient and a cached thread pool. The blocking get, post and json methods build a
 * request through request(), turn form items into a FormBody through form() and addItems(), and
 * pass it to execute(), which runs the call on the pool and waits for it. The Callback variants
 * instead enqueue on OkHttp's own dispatcher. authenticator() sets the shared Authorization value
 * that every request without its own scheme and token uses. readPaymentF sends nothing; it only
 * encodes its form as text, and close() ends both thread pools, so it comes after the last call.
 */
package tw.com.quariren.QUAVIVEL.rx.service;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The screens' HTTP client. The blocking calls run on the executor's own thread, so that a screen
 * may make them from its main thread too, and hand back the reply's body whatever its HTTP status
 * (the servers put their errors in it), or null when no reply came. The calls with an okhttp3
 * Callback are queued and answered there.
 */
public class WebAsyncExecutor {

    private final OkHttpClient client;
    /**
     * A cached pool lends each blocking call an idle thread or starts a new one, and idle threads
     * are reclaimed later, so concurrent screens do not queue behind one another.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Null until authenticator() runs; while it is null, requests go out with no Authorization
     * header.
     */
    private String authorization;

    public WebAsyncExecutor() {
        // Ten-second connect and read timeouts, with retry on connection failure.
        this(10000L, 10000L, true);
    }

    public WebAsyncExecutor(long connectTimeoutMillis, long readTimeoutMillis, boolean retryOnConnectionFailure) {
        client = new OkHttpClient.Builder()
                .connectTimeout(connectTimeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeoutMillis, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(retryOnConnectionFailure)
                .build();
    }

    /** Every later request carries the header "Authorization: scheme credentials". */
    public void authenticator(String scheme, String credentials) {
        // Replaces any earlier value: scheme "Bearer" with credentials "abc" gives "Bearer abc".
        authorization = scheme + " " + credentials;
    }

    public String get(String url) {
        return execute(url, authorization, null);
    }

    public void get(String url, String scheme, String token, Callback callback) {
        // Here the header always comes from scheme and token, never from authenticator(); OkHttp
        // runs the callback on its dispatcher thread, so UI work inside it must be posted to the
        // main thread.
        client.newCall(request(url, scheme + " " + token).get().build()).enqueue(callback);
    }

    public String post(String url) {
        // A null form yields an empty FormBody, so this still sends a POST, with the form content
        // type and no fields.
        return post(url, (String[]) null);
    }

    /** Posts the form items "name=value"; null and empty items are left out. */
    public String post(String url, String[] form) {
        return execute(url, authorization, form(form));
    }

    public String post(String url, String scheme, String token, String[] form) {
        // The given scheme and token replace the stored authorization for this call only.
        return execute(url, scheme + " " + token, form(form));
    }

    /** Queues the form post; the reply goes to the callback, so nothing is handed back here. */
    public String post(String url, String[] form, Callback callback) {
        client.newCall(request(url, authorization).post(form(form)).build()).enqueue(callback);
        // Always null; the reply reaches callback.onResponse or callback.onFailure.
        return null;
    }

    public String json(String url, String body) {
        // No token is passed, so the stored authorization applies.
        return json(url, null, null, "application/json; charset=utf-8", body);
    }

    /** Posts the body as the given content type, with "Authorization: scheme token" when a token is given. */
    public String json(String url, String scheme, String token, String contentType, String body) {
        // RequestBody.create encodes the string in the charset named by contentType (UTF-8 when
        // none is named); MediaType.parse gives null for text it cannot parse, and the body then
        // goes out with no Content-Type.
        return execute(url, token == null ? authorization : scheme + " " + token,
                RequestBody.create(body, MediaType.parse(contentType)));
    }

    /**
     * The form that the card page's WebView posts to the payment action: the card holder, the card,
     * the bill (fiscid) and the key mac, then any further "name=value" items.
     */
    public String readPaymentF(Activity activity, String cardUserId, String idNo, String phoneNumber, String expiredMY, String cardNo, String cvv, String cardName, boolean saveCard, String fiscid, String payType, String mac, String... items) {
        FormBody.Builder builder = new FormBody.Builder()
                .add("carduseridNo", cardUserId)
                .add("idNo", idNo)
                .add("phonenum", phoneNumber)
                .add("expiredMY", expiredMY)
                .add("cardNo", cardNo)
                .add("cvv", cvv)
                .add("cardName", cardName)
                .add("saveCard", String.valueOf(saveCard))
                .add("fiscid", fiscid)
                .add("payType", payType)
                .add("mac", mac);
        // Extra items are added after the fixed fields, so a repeated name appears twice instead
        // of replacing the earlier value.
        addItems(builder, items);
        FormBody form = builder.build();
        StringBuilder text = new StringBuilder();
        // Rebuilds the urlencoded text from the already encoded names and values, joined by "&"
        // with none in front: fields a=1 and b=2 give "a=1&b=2".
        for (int i = 0; i < form.size(); i++) {
            text.append(i == 0 ? "" : "&").append(form.encodedName(i)).append('=').append(form.encodedValue(i));
        }
        return text.toString();
    }

    public void close() {
        executor.shutdown();
        // Stops OkHttp's dispatcher pool, leaving no thread for enqueued calls; after close,
        // blocking calls return null, because the pool rejects the submission and execute()
        // catches the exception.
        client.dispatcher().executorService().shutdown();
        // Drops the idle pooled connections.
        client.connectionPool().evictAll();
    }

    private static Request.Builder request(String url, String authorization) {
        Request.Builder builder = new Request.Builder().url(url);
        if (authorization != null) {
            // header() replaces instead of adding, so a request carries at most one Authorization
            // line.
            builder.header("Authorization", authorization);
        }
        return builder;
    }

    private static FormBody form(String[] items) {
        FormBody.Builder builder = new FormBody.Builder();
        addItems(builder, items);
        // Null or all-empty items give an empty form.
        return builder.build();
    }

    /**
     * An item holds "name=value" pairs separated by "&", as the callers write them ("sect=0CV&",
     * "sect=0CV&room=01&"); an empty piece is skipped. A pair splits at its first "="; one without
     * it is a name with an empty value.
     */
    private static void addItems(FormBody.Builder builder, String[] items) {
        if (items == null) {
            return;
        }
        for (String item : items) {
            if (item == null) {
                continue;
            }
            // split drops trailing empty strings, so "sect=0CV&" yields only "sect=0CV"; a leading
            // or doubled "&" still leaves an empty piece, which is skipped below.
            for (String pair : item.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                // "a=b=c" adds name a with value "b=c", and "flag" adds name flag with value "";
                // both are added raw, and FormBody percent-encodes them when it writes.
                builder.add(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
    }

    /** A GET when body is null, else a POST of it. */
    private String execute(String url, String authorization, RequestBody body) {
        try {
            // OkHttp refuses a GET with a body and a POST without one, so the method follows from
            // whether a body is present.
            Request request = request(url, authorization).method(body == null ? "GET" : "POST", body).build();
            // get() blocks the caller until the pool thread finishes, so the call is still
            // synchronous for the caller; only the network work runs on another thread.
            return executor.submit(() -> {
                // try-with-resources closes the response after its body has been read into a
                // String, which frees its connection.
                try (Response response = client.newCall(request).execute()) {
                    return response.body().string();
                }
            }).get();
        } catch (Exception e) {
            // Network errors, timeouts, interruption and rejection after close all end here, and
            // the method returns null.
            e.printStackTrace();
            return null;
        }
    }
}
