// Stand-in for Firebase Remote Config (no Firebase servers here): answers from fetched values, else the defaults; the "server" is setRemoteValues.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Values are kept as strings and converted when read, as Remote Config does. A getter answers
 * from the values the last fetchAndActivate activated, else from the defaults, else 0 / false.
 * The server side is the static map set with setRemoteValues (empty unless a run sets it), which
 * fetchAndActivate copies into the active values.
 */
public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private static Map<String, String> remoteValues = new HashMap<>();

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private Map<String, String> defaults = new HashMap<>();
    private Map<String, String> activated = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Stand-in input: the values the Remote Config server holds for this app. */
    public static synchronized void setRemoteValues(Map<String, ?> values) {
        remoteValues = asStrings(values);
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        this.defaults = asStrings(defaults);
        return Tasks.forResult(null);
    }

    /** Activates the server's values; the result tells whether the active values changed. */
    public Task<Boolean> fetchAndActivate() {
        synchronized (FirebaseRemoteConfig.class) {
            synchronized (this) {
                boolean changed = !activated.equals(remoteValues);
                activated = new HashMap<>(remoteValues);
                return Tasks.forResult(changed);
            }
        }
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(value(key));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(value(key));
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    public boolean getBoolean(String key) {
        String value = value(key);
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    private synchronized String value(String key) {
        String value = activated.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value == null ? "" : value;
    }

    private static Map<String, String> asStrings(Map<String, ?> values) {
        Map<String, String> strings = new HashMap<>();
        values.forEach((key, value) -> strings.put(key, String.valueOf(value)));
        return strings;
    }
}
