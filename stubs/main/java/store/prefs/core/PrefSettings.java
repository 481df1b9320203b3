package store.prefs.core;

/**
 * Stand-in for the preference-store library's settings object; the app passes a default one.
 */
public class PrefSettings {
}
