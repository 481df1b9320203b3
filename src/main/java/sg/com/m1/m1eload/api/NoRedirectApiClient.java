package sg.com.m1.m1eload.api;

import b.e;
import b.v;
import b.y;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import sg.com.m1.m1eload.callback.CallbackConfig;
import sg.com.m1.m1eload.response.ApiCallback;

/**
 * Same builder setup as ApiClient plus builder.b(false). It keeps its own client, so shared
 * settings must be changed in both classes.
 */
public class NoRedirectApiClient {

    private static v client;

    static {
        v.a_2 builder = new v.a_2();

        builder.a(HttpsURLConnection.getDefaultHostnameVerifier());
        builder.a(20L, TimeUnit.SECONDS);
        builder.b(20L, TimeUnit.SECONDS);
        builder.c(10L, TimeUnit.SECONDS);
        builder.a(true);
        builder.b(false);
        client = builder.a();
    }

    public static e enqueue(y request, CallbackConfig callbackConfig) {
        e call = client.a(request);
        call.a(new ApiCallback(callbackConfig));
        return call;
    }

}
