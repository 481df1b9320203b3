/*
 * Gathers request parameters. put and addParam are the same; a repeated key replaces its value but
 * keeps its first position, which matters for path segments.
 */
package sg.com.m1.m1eload.request;

import java.util.LinkedHashMap;

/**
 * Request parameters in insertion order. map and values are the same map: map is read entry by
 * entry (form fields, path segments), values is turned into the JSON body.
 */
public class RequestParams {

    public LinkedHashMap<String, String> map = new LinkedHashMap<>();
    public LinkedHashMap<String, String> values = map;

    public void put(String key, String value) {
        map.put(key, value);
    }

    public void addParam(String key, String value) {
        put(key, value);
    }
}
