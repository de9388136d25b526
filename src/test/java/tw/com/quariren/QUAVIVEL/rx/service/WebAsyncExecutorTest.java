/*
 * Drives WebAsyncExecutor against a JDK HttpServer that is bound to a free loopback port before
 * each test and stopped after it. /echo replies with the method, Authorization, Content-Type and
 * body joined by '|', so each assertion reads exactly what the executor sent. /users/exam42 always
 * answers 401 with a JSON error. The tests cover form posts, JSON posts, an error body, an
 * unreachable server, and a queued post answered through an OkHttp callback.
 */
package tw.com.quariren.QUAVIVEL.rx.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Against a local server that answers each request with what it got: method, headers and body. */
public class WebAsyncExecutorTest {

    private HttpServer server;
    private String base;
    /**
     * JUnit builds a new instance for each test method, so every test gets a fresh executor with
     * no authenticator set.
     */
    private final WebAsyncExecutor webExecutor = new WebAsyncExecutor(5000L, 5000L, true);

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; base is then built from the address and port
        // actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/echo", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // getFirst gives null for an absent header, and string concatenation turns that into
            // the text null, which the JSON test expects when no token is sent.
            String reply = exchange.getRequestMethod() + "|" + exchange.getRequestHeaders().getFirst("Authorization")
                    + "|" + exchange.getRequestHeaders().getFirst("Content-Type") + "|" + body;
            send(exchange, 200, reply);
        });
        server.createContext("/users/exam42", exchange -> send(exchange, 401, "{\"error\":\"invalid_token\"}"));
        server.start();
        base = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    private static void send(com.sun.net.httpserver.HttpExchange exchange, int code, String reply) throws IOException {
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        // The length has to be sent before the body is written; closing the stream ends the
        // exchange.
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @After
    public void stopServer() {
        webExecutor.close();
        server.stop(0);
    }

    @Test
    public void postSendsTheFormItemsAndTheAuthorizationAndHandsBackTheBody() {
        webExecutor.authenticator("bearer", "tok123");
        // Empty and null items are dropped. Each pair's value is percent-encoded as UTF-8 after
        // its first '=', so '→' becomes %E2%86%92, '+' becomes %2B and a later '=' becomes %3D. An
        // item that holds several '&'-joined pairs is split into them, and its trailing empty part
        // is dropped. Authorization is the type and the token joined by a space.
        String reply = webExecutor.post(base + "/echo", new String[]{
                "id=A123456789", "", null, "contents=user→a+b=c", "sect=0CV&room=01&", "phonenum=0912"});
        assertEquals("POST|bearer tok123|application/x-www-form-urlencoded|"
                + "id=A123456789&contents=user%E2%86%92a%2Bb%3Dc&sect=0CV&room=01&phonenum=0912", reply);
        // With null items the body is empty, but the form content type and the stored
        // authorization are still sent.
        assertEquals("POST|bearer tok123|application/x-www-form-urlencoded|", webExecutor.post(base + "/echo", null));
    }

    @Test
    public void jsonPostsTheBodyWithTheGivenTokenOrTheExecutorsOwn() {
        // A null type and token send no Authorization header; the expected reply shows ';
        // charset=utf-8' appended to the content type that was given.
        assertEquals("POST|null|application/json; charset=utf-8|{\"a\":1}",
                webExecutor.json(base + "/echo", null, null, "application/json", "{\"a\":1}"));
        // No authenticator was set on this instance, so the type and token passed here are the
        // ones sent.
        assertEquals("POST|bearer t2|application/x-www-form-urlencoded|opdsect=A",
                webExecutor.post(base + "/echo", "bearer", "t2", new String[]{"opdsect=A"}));
    }

    @Test
    public void anHttpErrorStillHandsBackTheBodyAndNoServerGivesNull() throws IOException {
        // The cast picks the overload that takes items; the 401 reply's body is handed back just
        // as a success would be.
        assertEquals("{\"error\":\"invalid_token\"}", webExecutor.post(base + "/users/exam42", (String[]) null));
        server.stop(0);
        // With the server stopped the connection fails, and get gives null instead of throwing.
        assertNull(webExecutor.get(base + "/echo"));
    }

    @Test
    public void aQueuedPostAnswersTheCallback() throws Exception {
        CompletableFuture<String> answer = new CompletableFuture<>();
        webExecutor.authenticator("Basic", "dXNlcjpwYXNz");
        // This overload queues the call and answers on OkHttp's own thread; the future carries the
        // result back to the test, which waits up to 10 s.
        webExecutor.post(base + "/echo", new String[]{"token=t1"}, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer.completeExceptionally(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // peekBody reads the body without consuming it, and Long.MAX_VALUE lets it read
                // the whole body.
                answer.complete(response.code() + " " + response.peekBody(Long.MAX_VALUE).string());
            }
        });
        assertEquals("200 POST|Basic dXNlcjpwYXNz|application/x-www-form-urlencoded|token=t1", answer.get(10, TimeUnit.SECONDS));
    }
}
