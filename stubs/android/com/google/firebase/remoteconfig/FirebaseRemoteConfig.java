/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry here
 * serves. It keeps defaults, fetches the values last published to it (the console's part, done by
 * publish) and answers from the activated ones, else from the defaults.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private static Map<String, Object> published = new HashMap<>();

    private final Map<String, Object> defaults = new HashMap<>();
    private Map<String, Object> fetched = new HashMap<>();
    private Map<String, Object> activated = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** The console's side: these values replace all that was published before. */
    public static synchronized void publish(Map<String, Object> values) {
        published = new HashMap<>(values);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        this.defaults.clear();
        this.defaults.putAll(defaults);
        return Tasks.forResult(null);
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public Task<Void> fetch() {
        synchronized (FirebaseRemoteConfig.class) {
            fetched = new HashMap<>(published);
        }
        return Tasks.forResult(null);
    }

    public boolean activateFetched() {
        boolean changed = !activated.equals(fetched);
        activated = fetched;
        return changed;
    }

    public double getDouble(String key) {
        Object value = activated.containsKey(key) ? activated.get(key) : defaults.get(key);
        return value == null ? 0 : Double.parseDouble(value.toString());
    }
}
