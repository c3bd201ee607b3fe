/*
 * Builds Retrofit clients whose OkHttp clients are each derived from BASE_CLIENT through
 * newBuilder(), so they keep its timeouts and pool while adding their own interceptor. Each
 * interceptor copies the outgoing request and sets the fixed headers before passing it on down the
 * chain.
 */
package cn.solsarex.android.common.http;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit instances with a Gson converter and an RxJava3 call adapter. The headers given are
 * added to every request; all instances share one connection pool.
 */
public class RetrofitProvider {
    /**
     * Connect, read and write each time out after 30 seconds; every derived client inherits these.
     */
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    private RetrofitProvider() {
    }

    public static Retrofit newInstance(String baseUrl) {
        return newInstance(baseUrl, Collections.<String, String>emptyMap());
    }

    public static Retrofit newInstance(String baseUrl, Map<String, String> headers) {
        // The map is copied now, so later changes to the caller's map never reach requests; a null
        // map sends no extra headers.
        final Map<String, String> fixed = headers == null
                ? Collections.<String, String>emptyMap() : new HashMap<>(headers);
        OkHttpClient client = BASE_CLIENT.newBuilder()
                .addInterceptor(chain -> {
                    Request.Builder builder = chain.request().newBuilder();
                    for (Map.Entry<String, String> e : fixed.entrySet()) {
                        // OkHttp refuses null header values.
                        if (e.getKey() != null && e.getValue() != null) {
                            // header() replaces any same-named header already on the request, so
                            // these fixed values win over ones set per call.
                            builder.header(e.getKey(), e.getValue());
                        }
                    }
                    return chain.proceed(builder.build());
                })
                .build();
        // Retrofit rejects a base URL whose path does not end in a slash.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build();
    }
}
