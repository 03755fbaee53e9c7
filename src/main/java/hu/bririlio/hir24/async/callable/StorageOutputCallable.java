/*
 * Serializes the storage entity to JSON with Gson and writes it as UTF-8 bytes to one app-private
 * file, replacing earlier content. It makes no network request, since call() is overridden to
 * serialize instead of fetch. The result is always null, whether the write succeeds or fails.
 */
package hu.bririlio.hir24.async.callable;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.async.tasks.AbstractTask;
import hu.bririlio.hir24.async.tasks.StorageOutputAsyncTask;
import hu.bririlio.hir24.util.Utils;

import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

public class StorageOutputCallable extends AbstractCallable<Void> {

    /* Private constants. */
    private static final String TAG = Utils.makeTag(StorageOutputCallable.class);
    /**
     * File name in the app's private files directory, used for both the delete and the write.
     */
    private static final String STORAGE_FILE = "storage_articles.data";

    /* Private members. */
    private StorageOutputAsyncTask.Entity mStorageEntity;
    private Gson mGsonParser;

    public StorageOutputCallable(AbstractTask.Entity entity) {
        super(entity);
        // The caller must pass a StorageOutputAsyncTask.Entity; any other subclass fails here with
        // a ClassCastException.
        mStorageEntity = (StorageOutputAsyncTask.Entity)entity;
        mGsonParser = new Gson();
    }

    @Override
    public Void call() throws Exception {
        String json = mGsonParser.toJson(mStorageEntity.storageEntity);
        return processContent(json);
    }

    @Override
    protected Void processContent(String result) {
        byte[] buffer = EncodingUtils.getBytes(result, "utf-8");
        FileOutputStream outgoingStream = null;
        try {
            Context context = StaticContextApplication.getAppContext();
            // The old file is removed before a new one is opened, so the write starts from an
            // empty file.
            context.deleteFile(STORAGE_FILE);
            outgoingStream = context.openFileOutput(STORAGE_FILE, Context.MODE_PRIVATE);
            outgoingStream.write(buffer);
        } catch (IOException ioEx) {
            Log.e(TAG, "IO error while executing storage write request", ioEx);
            // The error is only logged. The finally block still closes the stream, which stays
            // null if opening failed.
            return null;
        } finally {
            Utils.closeOutputStream(outgoingStream, "Error while executing storage write request");
        }

        return null;
    }
}
