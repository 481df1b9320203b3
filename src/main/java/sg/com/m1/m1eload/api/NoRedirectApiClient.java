/*
 * Runs requests on a separate OkHttpClient that does not follow redirects and hands each response
 * to ApiCallback. A 3xx response therefore reaches the callback as its own body, not as the page
 * it points to.
 */
package sg.com.m1.m1eload.api;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import sg.com.m1.m1eload.callback.CallbackConfig;
import sg.com.m1.m1eload.response.ApiCallback;

/**
 * Same builder setup as ApiClient plus followRedirects(false). It keeps its own client, so shared
 * settings must be changed in both classes.
 */
public class NoRedirectApiClient {

    private static OkHttpClient client;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        builder.connectTimeout(20L, TimeUnit.SECONDS);
        builder.readTimeout(20L, TimeUnit.SECONDS);
        builder.writeTimeout(10L, TimeUnit.SECONDS);
        builder.followSslRedirects(true);
        // With followRedirects false, OkHttp follows no redirects at all, so the
        // followSslRedirects(true) setting above has no effect on this client.
        builder.followRedirects(false);
        client = builder.build();
    }

    public static Call enqueue(Request request, CallbackConfig callbackConfig) {
        Call call = client.newCall(request);
        call.enqueue(new ApiCallback(callbackConfig));
        return call;
    }

}
