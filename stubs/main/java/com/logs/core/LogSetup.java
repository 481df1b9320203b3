package com.logs.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the logging library's set-up: keeps the adapters the app adds.
 */
public class LogSetup {

    private static final List<Object> adapters = new ArrayList<>();

    public static void addAdapter(Object adapter) {
        adapters.add(adapter);
    }
}
