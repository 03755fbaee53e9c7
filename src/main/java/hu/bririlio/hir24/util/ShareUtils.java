/*
 * Shares articles and gallery images through the system chooser, logging a share event first.
 * Articles go out at once as text with title and URL. Images are downloaded on a background thread
 * into a .jpg on external storage named from the large URL, then shared as a stream from that
 * file; the progress dialog is closed on the UI thread on each outcome, with an error dialog when
 * storage is not writable or the download fails. Both paths rely on StaticContextApplication
 * returning a current activity.
 */
package hu.bririlio.hir24.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ShareEvent;

import hu.bririlio.hir24.FlushedInputStream;
import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.entity.Article;
import hu.bririlio.hir24.entity.Image;
import hu.bririlio.hir24.entity.Section;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class ShareUtils {

	private static final String TAG = Utils.makeTag(ShareUtils.class);

	private static final String MIME_TEXT = "text/plain";

	private static final String MIME_IMAGE = "image/*";

	private ShareUtils() {
		// Disable object creation
	}

	/**
	 * Section may be null, which logs an empty content type; article must not be null.
	 */
	public static void shareArticle(Section section, Article article) {

		Answers.getInstance().logShare(new ShareEvent()
				.putContentName(article.title)
				.putContentType(section == null ? "" : section.title)
				.putContentId(article.id));

		String textToShare = article.title;
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType(MIME_TEXT);
		sharingIntent.putExtra(android.content.Intent.EXTRA_TITLE, textToShare);
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, textToShare);
		// The shared text is the article URL, while title and subject carry the article title.
		sharingIntent.putExtra(Intent.EXTRA_TEXT, article.url);
		shareViaChooser(MIME_TEXT, sharingIntent);
	}

	public static void shareImage(final Image image) {

		Answers.getInstance().logShare(new ShareEvent()
						.putContentType(StaticContextApplication.getStaticString(R.string.detailsGalleryTitle))
						.putContentId(String.valueOf(image.id)));

		// This activity is captured before the download and later used for runOnUiThread and the
		// dialogs.
		final Activity activity = StaticContextApplication.getCurrentActivity();

		// An indeterminate, non-cancelable dialog, dismissed from the UI thread in every branch
		// below, a failed download included.
		final ProgressDialog dialog = ProgressDialog.show(activity, "", activity.getString(R.string.loadingImageText), true, false);

		// Since the dialog above is created on the calling thread, shareImage has to be called
		// from the UI thread; only the network and file work run on this thread.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				if (StorageUtils.isExternalStorageWritable()) {
					// The file name comes from the image URL, so sharing the same image again
					// writes to the same file.
					final String filename = StorageUtils.getExternalFilePath(ImageUtils.generateFileNameFromUrl(image.largeUrl) + ".jpg");
					try {
						URL url = new URL(image.largeUrl);

						// getResponseCode sends the request and waits for the status before any
						// body is read.
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();

						// Any status other than 200 is thrown as FileNotFoundException so it
						// reaches the IOException handling below.
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							FlushedInputStream is = new FlushedInputStream(conn.getInputStream());

							OutputStream os = null;
							try {
								os = new FileOutputStream(filename);

								Utils.copyStream(is, os);
							} finally {
								// Both streams are closed, also when the copy fails, and before the
								// share intent is built, so the file is complete when another app
								// reads it.
								Utils.closeInputStream(is, "");
								Utils.closeOutputStream(os, "");
							}

							// Sharing starts only after the file is fully written and both streams
							// are closed.
							activity.runOnUiThread(new Runnable() {
								public void run() {
									dialog.dismiss();

									String textToShare = image.caption;
									// The image is passed to the receiving app as a file URI
									// pointing at the downloaded copy.
									Uri imageUri = Uri.fromFile(new File(filename));
									Intent shareIntent = new Intent(Intent.ACTION_SEND);
									shareIntent.setType(MIME_IMAGE);
									shareIntent.putExtra(Intent.EXTRA_TITLE, textToShare);
									shareIntent.putExtra(Intent.EXTRA_SUBJECT, textToShare);
									shareIntent.putExtra(Intent.EXTRA_TEXT, image.largeUrl);
									shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
									shareViaChooser(MIME_IMAGE, shareIntent);
								}
							});

						} else {
							throw new FileNotFoundException(
									"The image file you wanted to download is not available for now (error code: "
											+ conn.getResponseCode()
											+ "). Please try again later...");
						}
					} catch (MalformedURLException mue) {
						// MalformedURLException is a subclass of IOException, so its catch has to
						// come first; both show the same download error.
						Log.e(TAG, "Can not cache the image from: " + image.largeUrl, mue);
						showDownloadError(activity, dialog);
					} catch (IOException ioe) {
						Log.e(TAG, "Can not cache the image from: " + image.largeUrl, ioe);
						showDownloadError(activity, dialog);
					}

				} else {
					// Without writable external storage no download is attempted and the user sees
					// the storage error instead.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							dialog.dismiss();
							ViewUtils.showSimpleDialog(R.string.errorSdNotMountedTitle, R.string.errorSdNotMountedText);
						}
					});
				}
			}
		});

		// As a daemon at below-normal priority, the download never keeps the process alive and
		// runs behind the UI thread.
		thread.setDaemon(true);
		thread.setPriority(Thread.NORM_PRIORITY - 1);
		thread.start();
	}

	/**
	 * Closes the progress dialog and shows the download error, both posted to the UI thread
	 * because callers run on the background thread.
	 */
	private static void showDownloadError(final Activity activity, final ProgressDialog dialog) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				dialog.dismiss();
				ViewUtils.showSimpleDialog(R.string.errorImageDownloadTitle, R.string.errorImageDownloadText);
			}
		});
	}

	private static void shareViaChooser(final String mime, final Intent intent) {
		final String msgShareVia = StaticContextApplication.getStaticString(R.string.shareTitle);

		// The current activity is looked up again here, at the moment the chooser opens, rather
		// than reusing the one captured earlier.
		final Activity activity = StaticContextApplication.getCurrentActivity();
		activity.startActivity(Intent.createChooser(intent, msgShareVia));
	}
}
