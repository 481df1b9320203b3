package com.logs.core;

/**
 * Stand-in for the logging library's console adapter.
 */
public class DefaultLogAdapter {
}
