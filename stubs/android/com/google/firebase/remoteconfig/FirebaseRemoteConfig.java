// Replaces com.google.firebase.remoteconfig.FirebaseRemoteConfig (firebase-config, not served by the registry).
// The config server is the replacement server: fetchAndActivate fetches its values from {server_url}remote-config/
// (server_url: the preference in the app's store "GoMec-GarageAndroid") and activates them; a key that it doesn't
// answer reads the in-app defaults (setDefaultsAsync).
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    /** A background thread for the fetches; the task listeners still run on the main thread. */
    private static final Executor FETCH = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "remote-config");
        thread.setDaemon(true);
        return thread;
    });

    private final Context context;
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    /** The application context, without depending on the app's classes. */
    private static Context appContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig(appContext());
        }
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Reads the defaults from an XML resource: a defaultsMap of entry elements, each with a key and a value. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> read = new HashMap<>();
        try {
            XmlResourceParser parser = context.getResources().getXml(resourceId);
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = parser.getText().trim();
                    else if ("value".equals(tag)) value = parser.getText().trim();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName())) {
                        if (key != null) read.put(key, value != null ? value : "");
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
            parser.close();
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        synchronized (this) {
            defaults.clear();
            defaults.putAll(read);
        }
        return Tasks.forResult(null);
    }

    /**
     * Fetches the values off the main thread and activates them; true when that changed the active values. A failed
     * fetch fails the task and leaves the active values as they were.
     */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.call(FETCH, () -> {
            Map<String, String> fetched = fetch();
            synchronized (this) {
                boolean changed = !active.equals(fetched);
                active.clear();
                active.putAll(fetched);
                return changed;
            }
        });
    }

    /** The values that the config server answers: the "data" object of its answer, each value as a string. */
    private Map<String, String> fetch() throws IOException, JSONException {
        String base = appContext().getSharedPreferences("GoMec-GarageAndroid", Context.MODE_PRIVATE).getString("server_url", null);
        if (base == null || base.isEmpty()) throw new IOException("No server_url set for the remote config");
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "remote-config/").openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != 200) throw new IOException("HTTP " + connection.getResponseCode() + " for the remote config");
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int read; (read = in.read(buffer)) != -1; ) body.write(buffer, 0, read);
            }
            JSONObject data = new JSONObject(body.toString("UTF-8")).getJSONObject("data");
            Map<String, String> values = new HashMap<>();
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, data.getString(key));
            }
            return values;
        } finally {
            connection.disconnect();
        }
    }

    /** The active value, else the default, else false; "true", "1", "yes", "y" and "on" are true, as in Firebase. */
    public synchronized boolean getBoolean(String key) {
        String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        if (value == null) return false;
        switch (value.toLowerCase()) {
            case "true":
            case "1":
            case "yes":
            case "y":
            case "on":
                return true;
            default:
                return false;
        }
    }
}
