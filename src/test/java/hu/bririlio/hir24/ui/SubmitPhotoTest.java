/*
 * Tests photo submission from the fast menu's camera entry, which starts a SectionActivity. Its
 * take and pick buttons fire camera and picker intents, and their results end in a mail chooser.
 * The chooser wraps an ACTION_SEND carrying the submit address, subject, text and the photo as
 * EXTRA_STREAM. MediaStandIn is registered as the media authority so that the uri the camera
 * writes through, and files scanned for the picker, resolve to real files. Each test reads the
 * attachment back and compares it with what went in.
 */
package hu.bririlio.hir24.ui;

import static hu.bririlio.hir24.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.net.Uri;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.*;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.ui.activity.LaunchActivity;
import hu.bririlio.hir24.ui.activity.SectionActivity;

@RunWith(RobolectricTestRunner.class)
public class SubmitPhotoTest {

	@Test
	public void takenAndPickedPhotosGoOutByMailWithReadableAttachment() throws Exception {
		Robolectric.buildContentProvider(MediaStandIn.class).create(MediaStore.AUTHORITY);
		LaunchActivity activity = startApp();
		activity.findViewById(R.id.launch_function_button).performClick();
		idleFor(500);
		activity.findViewById(R.id.menu_fast_menu_camera).performClick();
		// Robolectric only records the started intent, so the SectionActivity is built by hand
		// from it.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SectionActivity.class.getName(), intent.getComponent().getClassName());
		Activity section = Robolectric.buildActivity(SectionActivity.class, intent).setup().get();
		byte[] image = png();

		section.findViewById(R.id.submit_take_button).performClick();
		Intent take = shadowOf(section).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
		// The camera request carries the uri the app wants the photo written to; the test plays
		// the camera and writes the bytes there itself.
		Uri output = take.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera writes the photo through the uri (not closed: see read).
		OutputStream out = section.getContentResolver().openOutputStream(output);
		out.write(image);
		out.flush();
		// A RESULT_OK for the take request is expected to start the mail chooser that mail()
		// checks next.
		shadowOf(section).receiveResult(take, Activity.RESULT_OK, new Intent());
		assertArrayEquals(image, read(section, mail(section)));

		// The picked photo must exist on disk, because MediaStandIn.openFile opens it by path.
		File picked = new File(section.getCacheDir(), "picked.png");
		FileOutputStream pickedOut = new FileOutputStream(picked);
		pickedOut.write(image);
		pickedOut.close();
		section.findViewById(R.id.submit_pick_button).performClick();
		Intent pick = shadowOf(section).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// scanFile goes through MediaStandIn.call, which stores this path and answers with a media
		// uri whose last segment is the path's 1-based place in its list.
		Uri chosen = MediaStore.scanFile(section.getContentResolver(), picked);
		shadowOf(section).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
		assertArrayEquals(image, read(section, mail(section)));
	}

	@Test
	public void pickerOffersSharedPhotosAndCameraBitmapGoesOutAttached() throws Exception {
		Robolectric.buildContentProvider(MediaStandIn.class).create(MediaStore.AUTHORITY);
		Activity section = openSubmit(startApp());
		section.findViewById(R.id.submit_pick_button).performClick();
		// The picker must point at the shared external images collection.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(section).getNextStartedActivityForResult().intent.getData());

		// a camera that ignores the output file hands back a bitmap, which the mail carries
		ShadowBuild.setBrand("generic");
		ShadowBuild.setProduct("sdk");
		ShadowBuild.setDevice("generic");
		section.findViewById(R.id.submit_take_button).performClick();
		Intent take = shadowOf(section).getNextStartedActivityForResult().intent;
		// A camera that ignores EXTRA_OUTPUT returns a small bitmap under "data"; here it is 4 by
		// 3 pixels.
		Intent result = new Intent().putExtra("data", android.graphics.Bitmap.createBitmap(4, 3, android.graphics.Bitmap.Config.ARGB_8888));
		shadowOf(section).receiveResult(take, Activity.RESULT_OK, result);
		// The attachment's bytes depend on how the app stores the bitmap, so only a non-empty
		// attachment is required.
		assertTrue(read(section, mail(section)).length > 0);
	}

	/**
	 * Same route as the first test: tap launch_function_button, idle 500 ms, tap the camera entry,
	 * then build the SectionActivity from the recorded intent.
	 */
	private static Activity openSubmit(LaunchActivity activity) {
		activity.findViewById(R.id.launch_function_button).performClick();
		idleFor(500);
		activity.findViewById(R.id.menu_fast_menu_camera).performClick();
		return Robolectric.buildActivity(SectionActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
	}

	/**
	 * Takes the next started activity, which must be a chooser, checks the wrapped ACTION_SEND's
	 * type, recipient, subject and text against the app's strings, and returns the inner intent
	 * for read().
	 */
	private static Intent mail(Activity section) {
		Intent chooser = shadowOf(section).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertArrayEquals(new String[] { section.getString(R.string.submitEmailAddressText) },
				send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(section.getString(R.string.submitEmailSubjectText), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(section.getString(R.string.submitEmailContentText), send.getStringExtra(Intent.EXTRA_TEXT));
		return send;
	}

	/**
	 * Opens EXTRA_STREAM through the content resolver, so for media uris MediaStandIn.openFile
	 * serves the file; reads one byte at a time until -1.
	 */
	private static byte[] read(Activity section, Intent send) throws Exception {
		Uri attachment = send.getParcelableExtra(Intent.EXTRA_STREAM);
		InputStream in = section.getContentResolver().openInputStream(attachment);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			bytes.write(b);
		}
		// Not closed: closing a provider's descriptor needs java.io opened to Robolectric.
		return bytes.toByteArray();
	}

	/**
	 * Encodes a 4 by 3 RGB image with one red pixel at (1, 1) as PNG; both tests compare or send
	 * these bytes.
	 */
	private static byte[] png() throws Exception {
		BufferedImage picture = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
		picture.setRGB(1, 1, 0xff0000);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(picture, "png", bytes);
		return bytes.toByteArray();
	}

	/** The system's media provider as far as the camera and the picker use it: scanned files by id. */
	public static class MediaStandIn extends ContentProvider {
		/**
		 * Paths in the order call() received them; a uri ending in n maps to entry n - 1, so ids
		 * start at 1 and the same path scanned twice gets two ids.
		 */
		private final List<String> mPaths = new ArrayList<String>();

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			mPaths.add(path);
			Bundle result = new Bundle();
			result.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + mPaths.size()));
			return result;
		}

		private String path(Uri uri) {
			// The last segment is parsed as the id: id 3 reads entry 2; a non-numeric segment or
			// an id out of range throws.
			return mPaths.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query gets one row with the file path in the DATA column, whatever projection,
			// selection or order is asked for.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path(uri) });
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			// parseMode turns the mode string such as "r" or "w" into open flags; the file is
			// opened directly by its stored path.
			return ParcelFileDescriptor.open(new File(path(uri)), ParcelFileDescriptor.parseMode(mode));
		}

		@Override public boolean onCreate() { return true; }
		/**
		 * Every uri reports image/png, whatever its content.
		 */
		@Override public String getType(Uri uri) { return "image/png"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
