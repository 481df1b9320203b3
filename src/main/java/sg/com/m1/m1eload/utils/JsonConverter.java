/*
 * Converts an object into the given type by writing it to JSON with Gson and reading that JSON
 * back. Any exception is swallowed and null is returned.
 */
package sg.com.m1.m1eload.utils;

import com.google.gson.Gson;

public class JsonConverter {
    public static <B> B convert(Object obj, Class<B> type) {
        B result = null;

        try {
            Gson gson = new Gson();
            String json = gson.toJson(obj);

            result = gson.fromJson(json, type);
        } catch (Exception ex) {
        }

        return result;
    }
}
