// Replaces com.google.firebase.storage.StorageReference (firebase-storage, not served by the registry).
// A path in the bucket; uploads, downloads, deletes and lists go to the replacement server (see StorageHttp).
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class StorageReference {
    private static final int OPERATION_TIMEOUT_MILLIS = 120000;
    private static final int DOWNLOAD_TIMEOUT_MILLIS = 600000;

    private final FirebaseStorage storage;
    /** Without leading or trailing '/', empty for the root. */
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /** Empty segments are dropped, as Firebase does: "a//b/" is "a/b". */
    private static String normalize(String path) {
        StringBuilder result = new StringBuilder();
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) continue;
            if (result.length() > 0) result.append('/');
            result.append(segment);
        }
        return result.toString();
    }

    public StorageReference child(String pathString) {
        String child = normalize(pathString);
        if (path.isEmpty()) return new StorageReference(storage, child);
        if (child.isEmpty()) return this;
        return new StorageReference(storage, path + "/" + child);
    }

    /** The path from the root of the bucket, starting with '/'. */
    public String getPath() {
        return "/" + path;
    }

    /** Uploads the file or content at the uri to this path. */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(() -> {
            byte[] body = StorageHttp.readAll(StorageHttp.appContext().getContentResolver().openInputStream(uri));
            String contentType = URLConnection.guessContentTypeFromName(uri.getLastPathSegment());
            int timeout = (int) Math.min(Integer.MAX_VALUE, storage.getMaxUploadRetryTimeMillis());
            HttpURLConnection connection = StorageHttp.open(StorageHttp.objectUrl(path), "PUT", timeout);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType != null ? contentType : "application/octet-stream");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            StorageHttp.execute(connection);
            return new UploadTask.TaskSnapshot();
        });
    }

    /** Downloads the object at this path into the file. */
    public FileDownloadTask getFile(File destinationFile) {
        return new FileDownloadTask(() -> {
            byte[] bytes = StorageHttp.execute(StorageHttp.open(StorageHttp.objectUrl(path), "GET", DOWNLOAD_TIMEOUT_MILLIS));
            OutputStream out = new FileOutputStream(destinationFile);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            return new FileDownloadTask.TaskSnapshot();
        });
    }

    /** The bytes of the object at this path; fails when there are more than maxDownloadSizeBytes. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        return Tasks.call(StorageHttp.EXECUTOR, () -> StorageHttp.call(() -> {
            byte[] bytes = StorageHttp.execute(StorageHttp.open(StorageHttp.objectUrl(path), "GET", DOWNLOAD_TIMEOUT_MILLIS));
            if (bytes.length > maxDownloadSizeBytes) {
                throw new StorageException(StorageException.ERROR_UNKNOWN,
                        "the object at " + getPath() + " has more than " + maxDownloadSizeBytes + " bytes", null);
            }
            return bytes;
        }));
    }

    public Task<Void> delete() {
        return Tasks.call(StorageHttp.EXECUTOR, () -> StorageHttp.call(() -> {
            StorageHttp.execute(StorageHttp.open(StorageHttp.objectUrl(path), "DELETE", OPERATION_TIMEOUT_MILLIS));
            return null;
        }));
    }

    /** The objects directly under this path. */
    public Task<ListResult> listAll() {
        return Tasks.call(StorageHttp.EXECUTOR, () -> StorageHttp.call(() -> {
            byte[] body = StorageHttp.execute(StorageHttp.open(StorageHttp.listUrl(path), "GET", OPERATION_TIMEOUT_MILLIS));
            JSONArray names = new JSONObject(new String(body, "UTF-8")).getJSONObject("data").getJSONArray("items");
            List<StorageReference> items = new ArrayList<>();
            for (int i = 0; i < names.length(); i++) {
                items.add(new StorageReference(storage, normalize(names.getString(i))));
            }
            return new ListResult(items);
        }));
    }

    // Glide compares models when it caches what it loaded.
    @Override
    public boolean equals(Object other) {
        return other instanceof StorageReference && ((StorageReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
