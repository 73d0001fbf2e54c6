// Replaces com.firebase.ui.storage.images.FirebaseImageLoader (com.firebaseui:firebase-ui-storage, which needs the
// unserved firebase-storage): the Glide ModelLoader that loads a StorageReference's object as an image.
package com.firebase.ui.storage.images;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;

public class FirebaseImageLoader implements ModelLoader<StorageReference, InputStream> {

    public static class Factory implements ModelLoaderFactory<StorageReference, InputStream> {
        @Override
        public ModelLoader<StorageReference, InputStream> build(MultiModelLoaderFactory factory) {
            return new FirebaseImageLoader();
        }

        @Override
        public void teardown() {
        }
    }

    @Override
    public LoadData<InputStream> buildLoadData(StorageReference reference, int width, int height, Options options) {
        return new LoadData<>(new ObjectKey(reference.getPath()), new FirebaseStorageFetcher(reference));
    }

    @Override
    public boolean handles(StorageReference reference) {
        return true;
    }

    private static class FirebaseStorageFetcher implements DataFetcher<InputStream> {
        private final StorageReference reference;

        FirebaseStorageFetcher(StorageReference reference) {
            this.reference = reference;
        }

        /** Called on a Glide thread, so it may wait for the download. */
        @Override
        public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
            try {
                callback.onDataReady(new ByteArrayInputStream(Tasks.await(reference.getBytes(Long.MAX_VALUE))));
            } catch (ExecutionException e) {
                callback.onLoadFailed(e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
            } catch (InterruptedException e) {
                callback.onLoadFailed(e);
            }
        }

        /**
         * cleanup and cancel are empty in this stub, so a started download can't be stopped and
         * nothing is closed here, whereas FirebaseUI's fetcher streams the object, closes that
         * stream in cleanup and cancels its stream task in cancel.
         */
        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public DataSource getDataSource() {
            return DataSource.REMOTE;
        }
    }
}
