package store.prefs.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the preference-store library: the one store behind the names the app uses
 * (PrefStore, SharedPrefs, PreferenceStore), over one SharedPreferences file, set up by
 * MyApp.onCreate through init(...).
 */
public class PrefStore {

    private static PrefStore instance;

    private final SharedPreferences preferences;

    private PrefStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static void init(Context context, String key, String name, Object cipher, PrefSettings settings) {
        instance = new PrefStore(context.getSharedPreferences(key + "_" + name, Context.MODE_PRIVATE));
    }

    public static PrefStore getInstance() {
        return instance;
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public SharedPreferences.Editor edit() {
        return preferences.edit();
    }
}
