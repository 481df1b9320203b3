/*
 * Builds OkHttp requests for the app's API. Most variants add a "token" header and a "version"
 * header holding userAgent, but buildFormPost and buildGetPlain add neither. Bodies are either
 * form-encoded from RequestParams.map or a JSON string, or there is no body. buildPathGet puts the
 * parameter values into the URL path instead of a body.
 */
package sg.com.m1.m1eload.request;

import android.os.Build;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.Map;

import sg.com.m1.m1eload.base.MyApp;

public class RequestBuilder {

    /**
     * Built once at class load, so an appVersionName set later in MyApp is not picked up. It is sent
     * as the "version" header.
     */
    private static String userAgent =  "android-" + Build.MODEL + "-" + Build.VERSION.RELEASE + "|" + MyApp.appVersionName;

    /**
     * Each params entry is passed to the form builder as a key/value pair. Null params adds no pairs.
     */
    public static Request buildFormPost(String url, RequestParams params) {

        FormBody.Builder builder = new FormBody.Builder();

        if (params != null) {
            for (Map.Entry<String, String> entry : params.map.entrySet()) {
                // Pairs are added in the map's iteration order and form-encoded by FormBody.
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        FormBody formBody = builder.build();
        // No token or version header is added here.
        Request request = new Request.Builder().url(url).post(formBody).build();

        return request;
    }

    /**
     * Sends no body; only the URL and the two headers identify what is deleted.
     */
    public static Request buildDelete(String url, String token) {

        Request request = new Request.Builder()
                .url(url).delete()
                .header("token", token)
                .header("version", userAgent)
                .build();

        return request;
    }

    public static Request buildPost(String url, RequestParams params) {
        RequestBody body;
        // the params go as form fields, as buildFormPost sends them; null params gives an empty form
        body = buildFormPost(url, params).body();

        // The token is read from MyApp at call time, while the other methods take it as a
        // parameter.
        Request request = new Request.Builder()
                .url(url).post(body)
                .header("token", MyApp.getToken())
                .header("version", userAgent)
                .build();

        return request;
    }

    /**
     * params is ignored; the URL is sent as given, with no headers.
     */
    public static Request buildGetPlain(String url, RequestParams params) {
        Request request = new Request.Builder().url(url).get().build();
        return request;
    }

    public static Request buildPathGet(String url, RequestParams params, String token) {
        // each parameter value becomes one path segment
        StringBuilder stringBuilder = new StringBuilder(url).append("/");
        if (params != null) {
            for (Map.Entry<String, String> entry : params.map.entrySet()) {
                stringBuilder.append(entry.getValue()).append("/");
            }
        }
        Request request = new Request.Builder()
                .url(stringBuilder.substring(0, stringBuilder.length()-1))
                .header("token", token)
                .header("version", userAgent)
                .get()
                .build();

        return request;
    }

    /**
     * Same body as buildFormPost, plus the token and version headers.
     */
    public static Request buildFormPostWithToken(String url, RequestParams params, String token) {

        FormBody.Builder builder = new FormBody.Builder();

        if (params != null) {
            for (Map.Entry<String, String> entry : params.map.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        FormBody formBody = builder.build();
        Request request = new Request.Builder().url(url).post(formBody)
                .header("token", token)
                .header("version", userAgent)
                .build();

        return request;
    }

    public static Request buildJsonPost(String url, String json, String token) {
        // The JSON string is sent as given, labelled as UTF-8 JSON.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        Request request = new Request.Builder()
                .url(url).post(requestBody)
                .header("token", token)
                .header("version", userAgent)
                .build();

        return request;
    }
}
