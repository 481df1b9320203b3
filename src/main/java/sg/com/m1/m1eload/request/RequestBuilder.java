package sg.com.m1.m1eload.request;

import android.os.Build;

import b.p;
import b.u;
import b.y;
import b.z;

import java.util.Map;

import sg.com.m1.m1eload.base.MyApp;

public class RequestBuilder {

    /**
     * Built once at class load, so a processName set later in MyApp is not picked up. It is sent
     * as the "version" header.
     */
    private static String userAgent =  "android-" + Build.MODEL + "-" + Build.VERSION.RELEASE + "|" + MyApp.processName;

    /**
     * Each params entry is passed to the p builder as a key/value pair. Null params adds no pairs.
     */
    public static y buildGet(String url, RequestParams params) {

        p.a_2 builder = new p.a_2();

        if (params != null) {
            for (Map.Entry<String, String> entry : params.map.entrySet()) {
                builder.a(entry.getKey(), entry.getValue());
            }
        }
        p headers = builder.a();
        y request = new y.a_2().a(url).a(headers).c();

        return request;
    }

    public static y buildTokenRequest(String url, String token) {

        y request = new y.a_2()
                .a(url).b()
                .b("token", token)
                .b("version", userAgent)
                .c();

        return request;
    }

    public static y buildPost(String url, RequestParams params) {
        z body;
        body = z.a(u.a("charset=utf-8"), "");

        y request = new y.a_2()
                .a(url).a(body)
                .b("token", MyApp.getToken())
                .b("version", userAgent)
                .c();

        return request;
    }

    public static y buildGetPlain(String url, RequestParams params) {
        y request = new y.a_2().a(url).a().c();
        return request;
    }

    public static y buildPathGet(String url, RequestParams params, String token) {
        // each parameter value becomes one path segment
        StringBuilder stringBuilder = new StringBuilder(url).append("/");
        if (params != null) {
            for (Map.Entry<String, String> entry : params.map.entrySet()) {
                stringBuilder.append(entry.getValue()).append("/");
            }
        }
        // Dropping the last character removes the trailing slash. For example, url "base" with
        // values "a" and "b" gives "base/a/b", and null params gives "base". Keys are ignored, and
        // segment order follows map iteration.
        y request = new y.a_2()
                .a(stringBuilder.substring(0, stringBuilder.length()-1))
                .b("token", token)
                .b("version", userAgent)
                .a()
                .c();

        return request;
    }

    public static y buildGetWithToken(String url, RequestParams params, String token) {

        p.a_2 builder = new p.a_2();

        if (params != null) {
            for (Map.Entry<String, String> entry : params.map.entrySet()) {
                builder.a(entry.getKey(), entry.getValue());
            }
        }
        p h = builder.a();
        y request = new y.a_2().a(url).a(h)
                .b("token", token)
                .b("version", userAgent)
                .c();

        return request;
    }

    /**
     * json is sent exactly as given with a UTF-8 JSON content type, so the caller must serialise
     * it beforehand.
     */
    public static y buildJsonPost(String url, String json, String token) {
        z requestBody = z.a(u.a("application/json; charset=utf-8"), json);

        y request = new y.a_2()
                .a(url).a(requestBody)
                .b("token", token)
                .b("version", userAgent)
                .c();

        return request;
    }
}
