// Part of the replacement for Firebase Storage (com.google.firebase:firebase-storage, not served by the registry):
// the HTTP side. Objects are kept on the replacement server, whose base URL is the preference "server_url" in the
// app's store "GoMec-GarageAndroid":
//   PUT/GET/DELETE {base}storage/o/{path}   and   GET {base}storage/list/?prefix={path}/
package com.google.firebase.storage;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

final class StorageHttp {

    /** Background threads for the requests; the task listeners still run on the main thread. */
    static final Executor EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "storage-http");
        thread.setDaemon(true);
        return thread;
    });

    private StorageHttp() {
    }

    /** The application context, without depending on the app's classes. */
    static Context appContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static String baseUrl() throws StorageException {
        String base = appContext().getSharedPreferences("GoMec-GarageAndroid", Context.MODE_PRIVATE)
                .getString("server_url", null);
        if (base == null || base.isEmpty()) {
            throw new StorageException(StorageException.ERROR_UNKNOWN, "No server_url set for storage", null);
        }
        return base;
    }

    static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** {base}storage/o/{path}, each segment URL-encoded. */
    static String objectUrl(String path) throws StorageException {
        StringBuilder url = new StringBuilder(baseUrl()).append("storage/o/");
        String[] segments = path.split("/");
        for (int i = 0; i < segments.length; i++) {
            if (i > 0) url.append('/');
            url.append(encode(segments[i]));
        }
        return url.toString();
    }

    static String listUrl(String path) throws StorageException {
        return baseUrl() + "storage/list/?prefix=" + encode(path.isEmpty() ? "" : path + "/");
    }

    static HttpURLConnection open(String url, String method, int timeoutMillis) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        return connection;
    }

    /** Sends the request and returns the body of a 2xx answer; any other answer becomes a StorageException. */
    static byte[] execute(HttpURLConnection connection) throws IOException, StorageException {
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                InputStream error = connection.getErrorStream();
                String message = error == null ? "" : new String(readAll(error), "UTF-8");
                throw new StorageException(code == 404 ? StorageException.ERROR_OBJECT_NOT_FOUND : StorageException.ERROR_UNKNOWN,
                        "HTTP " + code + " for " + connection.getRequestMethod() + " " + connection.getURL() + " " + message, null);
            }
            return readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /** Runs the request off the main thread; an I/O failure surfaces as a StorageException. */
    static <T> T call(Callable<T> request) throws StorageException {
        try {
            return request.call();
        } catch (StorageException e) {
            throw e;
        } catch (Exception e) {
            throw new StorageException(StorageException.ERROR_UNKNOWN, e.toString(), e);
        }
    }
}
