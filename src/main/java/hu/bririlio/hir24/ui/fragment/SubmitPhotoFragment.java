/*
 * Lets the user send a photo by email, either picked from the gallery or taken with the camera.
 * onClick checks connectivity and starts the picker or the camera for a result. onActivityResult
 * turns that result into a URI, in one of three ways: a MediaStore path lookup, the camera's
 * output file, or a returned bitmap re-encoded into the private file TEMP_FILENAME.
 * submitPhoto(Uri) then hands the URI to a mail app through a chooser. The camera path relies on
 * getWritableFileUri and getReadableFileUri making the same storage choice, and the policy text's
 * links are replaced by BrowserSpan.
 */
package hu.bririlio.hir24.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import hu.bririlio.hir24.CachedFileProvider;
import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.ui.activity.PrivacyPolicyActivity;
import hu.bririlio.hir24.util.BitmapUtil;
import hu.bririlio.hir24.util.ImageUtils;
import hu.bririlio.hir24.util.StorageUtils;
import hu.bririlio.hir24.util.Utils;
import hu.bririlio.hir24.util.ViewUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class SubmitPhotoFragment
	extends BaseFragment
	implements View.OnClickListener {

	/**
	 * Log tag shared by this fragment and CacheStore.
	 */
	private static final String TAG = Utils.makeTag(SubmitPhotoFragment.class);

	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera capture; any
	 * two distinct values work.
	 */
	private static final int REQ_CODE_PICK_IMAGE = 0x2946;

	private static final int REQ_CODE_TAKE_IMAGE = 0x29A1;

	/**
	 * One file name is reused for every capture and re-encoded bitmap, so each new photo
	 * overwrites the previous one.
	 */
	private static final String TEMP_FILENAME = "camera.jpg";

	/**
	 * Format used by CacheStore.encodeFile; it is public and mutable, so a change affects every
	 * later encode.
	 */
	public static Bitmap.CompressFormat sCompressFormat = Bitmap.CompressFormat.JPEG;

	private Button mPickPhotoButton;

	private Button mTakePhotoButton;

	/**
	 * Static helpers that read, write and delete bitmaps; relative names resolve in the app's
	 * private files directory, absolute paths are read directly.
	 */
	public static final class CacheStore {

		/**
		 * Upper bound for a decoded dimension, passed to the sample-size calculation and to the
		 * bitmap resize in the camera path.
		 */
		public static final int BITMAP_LARGEST_SIZE = 800;

		private CacheStore() {
			super();
		}

		/**
		 * Holds one sample factor per dimension, not pixel sizes.
		 */
		private static class Size {
			int width;
			int height;
		}

		/**
		 * Returns null when the file is missing, decoding fails or memory runs out, and the stream
		 * is closed in every case. With inJustDecodeBounds set it yields no bitmap but fills the
		 * options' outWidth and outHeight.
		 */
		private static Bitmap readBitmapWith(String filename, BitmapFactory.Options options) {
			Bitmap bitmap = null;

			FileInputStream in = null;	
			try {
				// A leading slash marks an absolute path; any other name is opened from the
				// private files directory.
				if (filename.startsWith("/")) {
					in = new FileInputStream(filename);
				} else {
					Context context = StaticContextApplication.getAppContext();
					in = context.openFileInput(filename);
				}
				
				bitmap = BitmapFactory.decodeStream(in, null,
						options);
			} catch (FileNotFoundException e) {

			} catch (OutOfMemoryError problem) {
				Log.e(TAG, "Can not parse the saved bitmap - there are not enough memory", problem);
			} finally {
				Utils.closeInputStream(in, "Can not close the opened cache file stream - is it exist?");
			}

			return bitmap;
		}

		private static Size determineImageSampleSize(String filename) {
			final BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;

			// The first pass reads only the bounds, so the full image never has to fit in memory
			// just to learn its size.
			readBitmapWith(filename, opts);

			Size size = new Size();
			size.width = BitmapUtil.findOptimalSampleSize(opts.outWidth,
					BITMAP_LARGEST_SIZE);
			size.height = BitmapUtil.findOptimalSampleSize(opts.outHeight,
					BITMAP_LARGEST_SIZE);

			return size;
		}

		private static Bitmap decodeBitmapWithSize(String filename, Size size) {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = BitmapUtil.OPTIONS.inPreferredConfig;
			options.inPurgeable = BitmapUtil.OPTIONS.inPurgeable;
			// The larger factor wins, so both dimensions shrink at least as much as needed: a
			// width factor of 4 and a height factor of 2 give inSampleSize 4.
			options.inSampleSize = Math.max(size.width, size.height);

			return readBitmapWith(filename, options);
		}

		/**
		 * Two-pass decode of the same file: bounds first, then a subsampled read.
		 */
		static Bitmap decodeFile(String filename) {
			final Size size = determineImageSampleSize(filename);

			return decodeBitmapWithSize(filename, size);
		}

		static void removeFile(String filename) {
			Context context = StaticContextApplication.getAppContext();
			context.deleteFile(filename);
		}

		/**
		 * Writes at quality 100 in MODE_PRIVATE, replacing any earlier file of that name; returns
		 * false only when the file can't be opened.
		 */
		static boolean encodeFile(String filename, Bitmap bitmap) {
			final Context context = StaticContextApplication.getAppContext();

			FileOutputStream out = null;
			try {
				out = context.openFileOutput(filename, Context.MODE_PRIVATE);

				bitmap.compress(sCompressFormat, 100, out);
			} catch (FileNotFoundException problem) {
				Log.e(TAG, "Can not create the desired cache file", problem);

				return false;
			} finally {
				Utils.closeOutputStream(out, "Can not close the bitmap's stream");
			}

			return true;
		}

	}

	/**
	 * Looks up a button in the inflated layout and registers this fragment as its click listener.
	 */
	private Button findButtonById(View content, int id) {
		Button button = (Button) content.findViewById(id);
		button.setOnClickListener(this);

		return button;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.
	 * LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.photo_submit, container, false);

		mPickPhotoButton = findButtonById(content, R.id.submit_pick_button);
		mTakePhotoButton = findButtonById(content, R.id.submit_take_button);

		TextView policyView = (TextView) content.findViewById(R.id.submit_policy);
		// Without LinkMovementMethod the spans in the policy text receive no clicks.
		policyView.setMovementMethod(LinkMovementMethod.getInstance());

		CharSequence htmlContent = Html.fromHtml(String.format(getString(R.string.submitPolicyText),
				"http://portal.example/felhasznalasi-feltetelek/"));
		final SpannableStringBuilder strBuilder = new SpannableStringBuilder(htmlContent);
		final URLSpan[] urls = strBuilder.getSpans(0, strBuilder.length(), URLSpan.class);

		// Each URLSpan produced by Html.fromHtml is replaced by a BrowserSpan over the same range
		// with the same flags, so the visible link text stays the same while clicks go through
		// BrowserSpan.onClick.
		for (URLSpan span : urls) {
			int start = strBuilder.getSpanStart(span);
			int end = strBuilder.getSpanEnd(span);
			int flags = strBuilder.getSpanFlags(span);
			BrowserSpan browserSpan = new BrowserSpan("http://portal.example/felhasznalasi-feltetelek/");

			strBuilder.removeSpan(span);
			strBuilder.setSpan(browserSpan, start, end, flags);

		}
		policyView.setText(strBuilder);

		return content;
	}

	/**
	 * Drops the button references so they are not held past the view's life.
	 */
	@Override
	public void onDestroyView() {
		mPickPhotoButton = null;
		mTakePhotoButton = null;

		super.onDestroyView();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQ_CODE_PICK_IMAGE) {				
				
				// Resolves the picked content URI to a filesystem path through the MediaStore DATA
				// column, then sends it as a file URI.
				Uri selectedImageUri = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				final Activity activity = StaticContextApplication.getCurrentActivity();
				Cursor cur = activity.getContentResolver().query(selectedImageUri,
						filePathColumn, null, null, null);
				String filePath;
				try {
					cur.moveToFirst();

					int columnIndex = cur.getColumnIndex(filePathColumn[0]);
					filePath = cur.getString(columnIndex);
				} finally {
					// The cursor is closed even if reading the column throws.
					cur.close();
				}

				Uri resultUri = Uri.parse("file://" + filePath);
				submitPhoto(resultUri);
			} else if (requestCode == REQ_CODE_TAKE_IMAGE) {
				// On the listed devices no output file was passed, so the camera returns a bitmap
				// in the result's extras under "data".
				if (hasImageCaptureBug()) {
					Bitmap selectedBitmap = (Bitmap) data.getExtras().get("data");
					Bitmap resizedBitmap = ImageUtils.getResizedBitmap(selectedBitmap, CacheStore.BITMAP_LARGEST_SIZE);

					/*
					 * The 'getResizedBitmap' method either scales the input
					 * bitmap into a new one or returns the same instance. In the
					 * first case the original bitmap is obsolete and released here.
					 */
					if (resizedBitmap != selectedBitmap) {
						selectedBitmap.recycle();
					}

					submitPhoto(resizedBitmap);
				} else {
					// The camera wrote to the URI given in onClick. getReadableFileUri makes the
					// same external-or-provider choice, so it points at the same file as long as
					// external storage writability has not changed in between.
					submitPhoto(getReadableFileUri(TEMP_FILENAME));
				}
			}
		}
	}

	/**
	 * Re-encodes the bitmap into the private TEMP_FILENAME and sends it as a provider URI; a null
	 * bitmap or a failed write sends nothing.
	 */
	private void submitPhoto(Bitmap selectedBitmap) {
		// encodeFile writes into the files directory, which the provider serves.
		if (((selectedBitmap != null))
				&& CacheStore.encodeFile(TEMP_FILENAME, selectedBitmap)) {
			submitPhoto(getProviderFileUri(TEMP_FILENAME));
		}
	}

	/**
	 * Builds an ACTION_SEND intent carrying the configured address, subject and body, with the
	 * image as EXTRA_STREAM, and shows a chooser of mail apps.
	 */
	private void submitPhoto(Uri uri) {
		final String address = StaticContextApplication.getStaticString(R.string.submitEmailAddressText);
		final String subject = StaticContextApplication.getStaticString(R.string.submitEmailSubjectText);
		final String content = StaticContextApplication.getStaticString(R.string.submitEmailContentText);

		Intent mailIntent = new Intent(Intent.ACTION_SEND);
		mailIntent.setType("image/*");
		// The read grant lets the receiving app open a content URI served by CachedFileProvider;
		// it is set on the chooser too so the grant reaches the chosen app.
		mailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		mailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		mailIntent.putExtra(Intent.EXTRA_TEXT, content);
		mailIntent.putExtra(Intent.EXTRA_STREAM, uri);

		Intent chooserIntent = Intent.createChooser(mailIntent,
				getString(R.string.submitSelectEmailAppTitle));
		chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(chooserIntent);
	}

	/**
	 * Launches the photo picker or the camera.
	 */
	@Override
	public void onClick(View view) {
		// Connectivity is checked before either action.
		if (!Utils.isOnline()) {
			ViewUtils.showSimpleDialog(R.string.dialogNoConnectionTitle,
					R.string.dialogNoConnectionText);
		} else if (view == mPickPhotoButton) {
			final Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

			startActivityForResult(intent, REQ_CODE_PICK_IMAGE);
		} else if (view == mTakePhotoButton) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			// A null URI, on the listed devices or when the private file can't be created, leaves
			// out EXTRA_OUTPUT, so the camera returns its result inside the intent.
			Uri writeableUri = getWritableFileUri(TEMP_FILENAME);
			if (writeableUri != null) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, writeableUri);
			}

			startActivityForResult(intent, REQ_CODE_TAKE_IMAGE);
		}
	}

	/**
	 * Picks where the camera should write TEMP_FILENAME: an external storage file URI when that
	 * storage is writable, otherwise a provider URI to a private file. Returns null on the listed
	 * devices or when the private file can't be created.
	 */
	private Uri getWritableFileUri(String filename) {
		Uri outputFileUri = null;

		if (!hasImageCaptureBug()) {
			if (StorageUtils.isExternalStorageWritable()) {
				outputFileUri = getExternalStorageFileUri(filename);
			} else {
				Context context = StaticContextApplication.getAppContext();
				// Opening and closing the output creates an empty private file, so the provider
				// has a file to serve for the camera's write.
				try {
					final FileOutputStream out = context
							.openFileOutput(filename, Context.MODE_PRIVATE);

					Utils.closeOutputStream(out, "Can not close the temporary file which had been created for taking a picture");
				} catch (FileNotFoundException ex) {
					Log.e(TAG,
							"Can not create a temporary file for taking a picture",
							ex);
					return outputFileUri;
				}

				// The file stays private: the camera writes it through the provider, with the
				// write grant that the system gives the capture intent's output.
				outputFileUri = getProviderFileUri(filename);
			}
		}

		return outputFileUri;
	}

	/**
	 * Makes the same choice as getWritableFileUri but without creating the file; used to read back
	 * the captured photo.
	 */
	private Uri getReadableFileUri(String filename) {
		Uri outputFileUri = null;

		if (!hasImageCaptureBug()) {
			if (StorageUtils.isExternalStorageWritable()) {
				outputFileUri = getExternalStorageFileUri(filename);
			} else {
				outputFileUri = getProviderFileUri(filename);
			}
		}

		return outputFileUri;
	}

	private Uri getProviderFileUri(String filename) {
		return Uri.parse("content://" + CachedFileProvider.AUTHORITY + "/" + filename);
	}

	/**
	 * File URI for the name inside the external files path given by StorageUtils.
	 */
	private Uri getExternalStorageFileUri(String filename) {
		String filepath = StorageUtils.getExternalFilePath(filename);
		final File file = new File(filepath);

		return Uri.fromFile(file);
	}

	/*
	 * Devices whose camera app does not honour the output extra.
	 */
	private boolean hasImageCaptureBug() {
		// Entries are matched against the running device's "BRAND/PRODUCT/DEVICE" string; the list
		// is rebuilt on each call.
		ArrayList<String> devices = new ArrayList<String>();
		devices.add("android-devphone1/dream_devphone/dream");
		devices.add("generic/sdk/generic");
		devices.add("vodafone/vfpioneer/sapphire");
		devices.add("tmobile/kila/dream");
		devices.add("verizon/voles/sholes");
		devices.add("google_ion/google_ion/sapphire");

		return devices.contains(Build.BRAND + "/"
				+ Build.PRODUCT + "/" + Build.DEVICE);
	}

	/**
	 * Link span whose click, when online, opens PrivacyPolicyActivity inside the app instead of
	 * handing its URL to a browser; offline it shows the no-connection dialog.
	 */
	private static final class BrowserSpan extends URLSpan {
		public BrowserSpan(String url) {
			super(url);
		}

		/**
		 * The Parcel constructor lets the span be restored from a parcel, as URLSpan allows.
		 */
		public BrowserSpan(Parcel src) {
			super(src);
		}

		@Override
		public void onClick(View view) {
			if (Utils.isOnline()) {
				openUrl();
			} else {
				ViewUtils.showSimpleDialog(R.string.dialogNoConnectionTitle,
						R.string.dialogNoConnectionText);
			}

		}

		/**
		 * Starts from the current activity held by StaticContextApplication, not from the clicked
		 * view's context.
		 */
		private void openUrl() {
			final Activity activity = StaticContextApplication.getCurrentActivity();
			final Intent browserIntent = new Intent(activity, PrivacyPolicyActivity.class);

			activity.startActivity(browserIntent);
		}

	}

}
