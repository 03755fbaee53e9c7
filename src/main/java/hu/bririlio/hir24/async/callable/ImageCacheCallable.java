/*
 * Starts a background download for each non-empty image URL of an article's picture: article,
 * focus and mobile, but not the column image. Each download saves the image into app-private
 * storage under a name derived from its URL. call() skips the base class HTTP fetch and uses
 * processContent only to spawn one thread per URL. It returns null at once, without waiting for
 * the threads. Failures are logged inside each thread and never reach the caller.
 */
package hu.bririlio.hir24.async.callable;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import hu.bririlio.hir24.FlushedInputStream;
import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.async.tasks.AbstractTask;
import hu.bririlio.hir24.entity.Article;
import hu.bririlio.hir24.util.ImageUtils;
import hu.bririlio.hir24.util.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpStatus;

/**
 * A Callable used to download the images from a particular url and to cache them on the disk for
 * future reference.
 */
public class ImageCacheCallable extends AbstractCallable<Article> {

    private Article mArticle;

    public ImageCacheCallable(Article article, AbstractTask.Entity entity) {
        super(entity);
        mArticle = article;
    }

    @Override
    public Article call() throws Exception {
        // A null picture means no thread is started.
        if (mArticle.picture != null) {
            processContent(mArticle.picture.articleImage);
            processContent(mArticle.picture.focusImage);
            processContent(mArticle.picture.mobileImage);
        }

        return null;
    }

    @Override
    protected Article processContent(String url) {
        // Null or empty URLs are skipped, so at most three threads start per call.
        if (!TextUtils.isEmpty(url)) {
            Thread t = new Thread(new CacheRunnable(url));
            // As daemons these threads do not keep the process alive, and they run one step below
            // normal priority.
            t.setDaemon(true);
            t.setPriority(Thread.NORM_PRIORITY - 1);
            t.start();
        }

        return null;
    }

    private static class CacheRunnable implements Runnable {

        private static final String TAG = Utils.makeTag(CacheRunnable.class);
        private String mImageUrl;

        public CacheRunnable(String imageUrl) {
            mImageUrl = imageUrl;
        }

        @Override
        public void run() {
            // The file name is computed from the URL before any connection is made.
            String imageName = ImageUtils.generateFileNameFromUrl(mImageUrl);

            try {
                HttpURLConnection conn = (HttpURLConnection)new URL(mImageUrl).openConnection();
                // Any status other than 200 becomes a FileNotFoundException, which the IOException
                // branch below logs.
                if (conn.getResponseCode() != HttpStatus.SC_OK) {
                    throw new FileNotFoundException(
                            "The image file you wanted to download is not available for now (error code: "
                                    + conn.getResponseCode() + "). Please try again later...");
                }

                final Context context = StaticContextApplication.getAppContext();
                InputStream is = new FlushedInputStream(conn.getInputStream());
                OutputStream os = null;
                try {
                    // MODE_PRIVATE replaces any earlier file of the same name.
                    os = context.openFileOutput(imageName, Context.MODE_PRIVATE);

                    Utils.copyStream(is, os);
                } finally {
                    // Both streams are closed even if copying fails. os is still null if
                    // openFileOutput threw.
                    Utils.closeInputStream(is, "");
                    Utils.closeOutputStream(os, "");
                }
            } catch (MalformedURLException ex) {
                // MalformedURLException is a subclass of IOException and is logged the same way.
                Log.e(TAG, "Can not cache the image from: " + mImageUrl, ex);
            } catch (IOException ex) {
                Log.e(TAG, "Can not cache the image from: " + mImageUrl, ex);
            }
        }
    }
}
