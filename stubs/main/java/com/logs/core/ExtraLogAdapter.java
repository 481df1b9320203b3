package com.logs.core;

/**
 * Stand-in for the logging library's second (file) adapter.
 */
public class ExtraLogAdapter {
}
