/*
 * Provides one shared Retrofit.Builder whose OkHttpClient is built once, when the holder class is
 * first initialized. The client has a fixed list of connection specs, certificate pins for two
 * hosts, 10-second timeouts, a pass-through request interceptor and an in-memory cookie jar keyed
 * by host. Every caller gets the same mutable builder, so anything one caller sets on it, such as
 * a base URL or converters, is seen by later callers too.
 */
package gov.quavivel.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.ConnectionSpec;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

import retrofit2.Retrofit;

public class RetrofitManager {

    private RetrofitManager() {

    }

    /**
     * Touching RetrofitManagerHolder triggers its static initializer, which the JVM runs only once
     * even under concurrent first calls.
     */
    public static Retrofit.Builder getInstance(){
        return RetrofitManagerHolder.INSTANCE;
    }


    public static class RetrofitManagerHolder {
        static final Retrofit.Builder INSTANCE = new Retrofit.Builder();
        static ArrayList<ConnectionSpec> specs = new ArrayList<>();

        static {
            // The first spec narrows MODERN_TLS to TLS 1.2 and 1.1. COMPATIBLE_TLS and CLEARTEXT
            // are then added as further allowed specs.
            specs.add(new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1)
                    .build());
            specs.add(ConnectionSpec.COMPATIBLE_TLS);
            specs.add(ConnectionSpec.CLEARTEXT);

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectionSpecs(specs)
                    .certificatePinner(new CertificatePinner.Builder()
                            .add("m.hospital.example", "sha256/JLul4y1OWmpQt0I+L04iZ0wxmFPqVwRoL1JemUMPCRw=",
                                    "sha256/5q8rVm8wnP+dQvNZh/PanhHDkK9ZgxzfL+U7BlX5T/E=")
                            .add("m.hospital.example", "sha256/JLul4y1OWmpQt0I+L04iZ0wxmFPqVwRoL1JemUMPCRw=")
                            .add("a.hospital.example", "sha256/dEmC4rc0nc7vmiah7yYimIFsVEsZW5y7p/Q2ZLJR894=")
                            .build())
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            Request.Builder builder = request.newBuilder();
                            // Rebuilds each request with its own method and body unchanged, so the
                            // request goes on exactly as it came in.
                            builder.method(request.method(), request.body());
                            return chain.proceed(builder.build());
                        }
                    })
                    .cookieJar(new CookieJar() {
                        // Cookies live only in memory for the client's lifetime and are grouped by
                        // url.host(), not by domain attribute.
                        private final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();
                        @Override
                        public List<Cookie> loadForRequest(HttpUrl url) {
                            List<Cookie> cookies = cookieStore.get(url.host());
                            // Every cookie stored for the host is sent with the request; a host
                            // with nothing stored gets an empty list.
                            return cookies != null ? cookies : new ArrayList<>();
                        }
                        @Override public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                            // Drops each stored cookie that shares its name, domain and path with
                            // an incoming one, then appends all incoming cookies. For example,
                            // stored [A=1, B=2] plus a response setting A=3 gives [B=2, A=3].
                            List<Cookie> merged = new ArrayList<>();
                            List<Cookie> old = cookieStore.get(url.host());
                            if (old != null) {
                                for (Cookie c : old) {
                                    boolean replaced = false;
                                    for (Cookie n : cookies) {
                                        if (n.name().equals(c.name()) && n.domain().equals(c.domain())
                                                && n.path().equals(c.path())) {
                                            replaced = true;
                                            break;
                                        }
                                    }
                                    if (!replaced) {
                                        merged.add(c);
                                    }
                                }
                            }
                            merged.addAll(cookies);
                            cookieStore.put(url.host(), merged);
                        }
                    })
                    .build();
            Objects.requireNonNull(client, "client == null");
            INSTANCE.client(client);
        }

        private RetrofitManagerHolder() {}
    }
}
