/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry here
 * serves. It does the client's work without a Firebase project: the defaults come from an XML
 * resource (defaultsMap of entry/key/value), fetch() reads the published values as one JSON object
 * from the URL in the system property "remote.config.url" (http: or file:), and activate() makes
 * the fetched values the active ones. Values live in memory for the life of the process. Only the
 * members the app calls are here, named as in the library.
 */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseRemoteConfig {

    /** The system property that holds the address of the published values. */
    private static final String URL_PROPERTY = "remote.config.url";

    private static final String TAG = "FirebaseRemoteConfig";
    private static final int TIMEOUT_MILLIS = 60_000;

    private static final ExecutorService FETCH_EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "remote-config-fetch");
        thread.setDaemon(true);
        return thread;
    });

    private static volatile FirebaseRemoteConfig instance;

    private final Context context;
    private volatile Map<String, String> defaults = Collections.emptyMap();
    private volatile Map<String, String> active = Collections.emptyMap();
    /** The last fetched values not yet activated, or null. */
    private Map<String, String> fetched;
    private Map<String, String> lastFetched;
    private long lastFetchMillis;

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    /**
     * Called once the process starts, by RemoteConfigInitProvider, with the application's
     * context. A new process starts with a new instance and no values.
     */
    static void initialize(Context applicationContext) {
        synchronized (FirebaseRemoteConfig.class) {
            instance = new FirebaseRemoteConfig(applicationContext);
        }
    }

    /** Returns the one instance of this process. */
    public static FirebaseRemoteConfig getInstance() {
        FirebaseRemoteConfig config = instance;
        if (config == null) {
            throw new IllegalStateException("Remote Config is not initialized in this process: "
                    + "the manifest must declare " + RemoteConfigInitProvider.class.getName());
        }
        return config;
    }

    /** The stand-in has no settings to apply: the app only passes the defaults. */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /**
     * Reads the defaults from an XML resource of entry elements, each with a key and a value. They
     * are in place when this returns; the task fails if the resource can't be read.
     */
    public Task<Void> setDefaultsAsync(int resourceId) {
        try {
            defaults = Collections.unmodifiableMap(readDefaults(resourceId));
            return Tasks.forResult(null);
        } catch (Exception e) {
            Log.w(TAG, "Cannot read the defaults", e);
            return Tasks.forException(e);
        }
    }

    /**
     * Reads the published values off the main thread. Values fetched less than
     * minimumFetchIntervalInSeconds ago are used again without a read. The task fails when the
     * system property is unset or the address can't be read or parsed.
     */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        synchronized (this) {
            long age = System.currentTimeMillis() - lastFetchMillis;
            if (lastFetched != null && age >= 0 && age < minimumFetchIntervalInSeconds * 1000) {
                return Tasks.forResult(null);
            }
        }
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        final String address = System.getProperty(URL_PROPERTY);
        FETCH_EXECUTOR.execute(() -> {
            try {
                if (address == null || address.trim().isEmpty()) {
                    throw new IOException("The system property " + URL_PROPERTY + " is not set");
                }
                Map<String, String> values = Collections.unmodifiableMap(read(address.trim()));
                synchronized (FirebaseRemoteConfig.this) {
                    fetched = values;
                    lastFetched = values;
                    lastFetchMillis = System.currentTimeMillis();
                }
                source.setResult(null);
            } catch (Exception e) {
                Log.w(TAG, "Fetch failed", e);
                source.setException(e);
            }
        });
        return source.getTask();
    }

    /**
     * Makes the last fetched values the active ones. The result is true when this call changed
     * them, false when there was nothing new to activate.
     */
    public Task<Boolean> activate() {
        synchronized (this) {
            if (fetched == null) {
                return Tasks.forResult(false);
            }
            active = fetched;
            fetched = null;
            return Tasks.forResult(true);
        }
    }

    /** The active value, else the default, else "". */
    public String getString(String key) {
        String value = active.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value != null ? value : "";
    }

    /** The active value if it is "true" or "false", else the default if it is, else false. */
    public boolean getBoolean(String key) {
        Boolean value = parseBoolean(active.get(key));
        if (value == null) {
            value = parseBoolean(defaults.get(key));
        }
        return value != null && value;
    }

    /** The active value if it is a whole number, else the default if it is, else 0. */
    public long getLong(String key) {
        Long value = parseLong(active.get(key));
        if (value == null) {
            value = parseLong(defaults.get(key));
        }
        return value != null ? value : 0L;
    }

    private static Boolean parseBoolean(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        if (trimmed.equalsIgnoreCase("true")) {
            return Boolean.TRUE;
        }
        if (trimmed.equalsIgnoreCase("false")) {
            return Boolean.FALSE;
        }
        return null;
    }

    private static Long parseLong(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Map<String, String> readDefaults(int resourceId) throws Exception {
        Map<String, String> values = new HashMap<>();
        XmlResourceParser parser = context.getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            int event = parser.getEventType();
            while (event != XmlResourceParser.END_DOCUMENT) {
                if (event == XmlResourceParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlResourceParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText().trim();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlResourceParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        values.put(key, value != null ? value : "");
                    }
                    tag = null;
                }
                event = parser.next();
            }
        } finally {
            parser.close();
        }
        return values;
    }

    /** Reads one JSON object from the address; each value is kept as its text. */
    private static Map<String, String> read(String address) throws Exception {
        URLConnection connection = new URL(address).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        String body;
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            body = new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
        JSONObject json = new JSONObject(body);
        Map<String, String> values = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            if (value != JSONObject.NULL) {
                values.put(key, String.valueOf(value));
            }
        }
        return values;
    }
}
