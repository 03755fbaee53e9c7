/*
 * Tests the gallery list reached from the side menu and GalleryActivity's captions and photo
 * sharing. The first test finds the menu row whose section URL equals Urls.IMAGE_GALLERY and
 * checks the first page of folders. It then checks that selecting the last row brings the count to
 * 20, opens the first folder and shares its large photo through a chooser. The second test points
 * the current image at a URL the image server does not have and expects the progress dialog to
 * close and an error dialog to appear. The third recreates GalleryActivity while its first fetch
 * runs. folders, shownList and findMenu are view lookups used by these tests.
 */
package hu.bririlio.hir24.ui;

import static hu.bririlio.hir24.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.entity.Folder;
import hu.bririlio.hir24.entity.Section;
import hu.bririlio.hir24.net.Urls;
import hu.bririlio.hir24.ui.activity.GalleryActivity;
import hu.bririlio.hir24.ui.activity.LaunchActivity;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	@Test
	public void menuOpensGalleryListPagesOnAndGalleryShowsCaptionsAndSharesLargePhoto() throws Exception {
		// a device with a normal heap: no safe mode
		setMemoryClass(64);
		final LaunchActivity activity = startApp();
		ListView menu = findMenu(activity.getWindow().getDecorView());
		// -1 marks "not found" for the assert below; if several rows match, the loop keeps the
		// last one.
		int row = -1;
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// The cast assumes every menu item is a Section.
			if (Urls.IMAGE_GALLERY.url.equals(((Section) menu.getAdapter().getItem(i)).url.url)) {
				row = i;
			}
		}
		assertTrue("gallery section in the menu", row >= 0);
		// The click goes to the title view inside a freshly built row view, the part of the row
		// the menu reacts to.
		menu.getAdapter().getView(row, null, menu).findViewById(R.id.menu_list_item_title).performClick();
		// The page can be shown before its data arrives, so the wait needs both the title and at
		// least one folder.
		waitUntil(() -> "Galériák".equals(title(activity)) && folders(shownList(activity)) > 0);
		ListView list = shownList(activity);
		assertEquals(10, folders(list));
		// 4701 is the first folder's id, the same id the other tests put into their Folder extra.
		assertEquals(4701, ((Folder) list.getAdapter().getItem(0)).id);

		// Selecting the last row is expected to fetch the next page: 10 folders plus 10 more gives
		// the 20 waited for.
		list.setSelection(list.getAdapter().getCount() - 1);
		waitUntil(() -> folders(shownList(activity)) == 20);

		// A null view is passed, so the item click handler is expected to rely only on the
		// position.
		shownList(activity).performItemClick(null, 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
		final Activity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		waitUntil(() -> gallery.findViewById(R.id.gallery_item_description) != null);
		String caption = ((TextView) gallery.findViewById(R.id.gallery_item_description)).getText().toString();
		// Passing the caption as the failure message shows the actual text when the check fails.
		assertTrue(caption, caption.contains("Tavaszi virágzás a Füvészkertben – 1. kép") && caption.contains("Esti hangulat"));

		// a device with its storage mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		gallery.findViewById(R.id.gallery_header_share_button).performClick();
		// Sharing downloads the photo first, so the chooser is started later and the test waits
		// for it.
		waitUntil(() -> shadowOf(gallery).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(gallery).getNextStartedActivity();
		// The chooser wraps the real ACTION_SEND intent under EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("_large.jpg"));
		// The stream URI must point to a non-empty file, which shows the photo was written to
		// storage before being shared.
		assertTrue(new java.io.File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
	}

	@Test
	public void sharingAPhotoThatFailsToDownloadClosesTheProgressAndSaysSo() throws Exception {
		setMemoryClass(64);
		Folder folder = new Folder();
		folder.id = 4701;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra(GalleryActivity.EXTRA_FOLDER, folder);
		final GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		waitUntil(() -> gallery.findViewById(R.id.gallery_item_description) != null);
		// a photo that the image server no longer has
		gallery.getCurrentImage().largeUrl = "http://media.example/galeria/4701/nincs";

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		gallery.findViewById(R.id.gallery_header_share_button).performClick();
		// The progress dialog is taken right after the click, while it is still the latest dialog.
		final Dialog progress = ShadowDialog.getLatestDialog();
		waitUntil(() -> !progress.isShowing());
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		// assertNotSame makes sure the latest alert dialog is the error and not the progress
		// dialog.
		assertNotSame(progress, error);
		assertTrue(error.isShowing());
		assertEquals(gallery.getString(R.string.errorImageDownloadTitle), shadowOf(error).getTitle().toString());
		// A failed download must not start the chooser.
		assertNull(shadowOf(gallery).getNextStartedActivity());
	}

	@Test
	public void galleryRecreatedBeforeItsPhotosArriveShowsThem() throws Exception {
		Folder folder = new Folder();
		folder.id = 4701;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra(GalleryActivity.EXTRA_FOLDER, folder);
		ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class, intent);
		// the screen turns while the first fetch still runs
		controller.create().start().postCreate(null).resume().recreate();
		final Activity gallery = controller.get();
		waitUntil(() -> gallery.findViewById(R.id.gallery_item_description) != null);
		// Beyond the wait above, the test makes no further assertion; it fails if the caption
		// never appears after recreation or if something throws while queued work runs.
		idleFor(500);
	}

	/**
	 * Counts only the Folder items of the list; a null list, as shownList can return, counts as 0.
	 */
	private static int folders(ListView list) {
		int n = 0;
		if (list == null) {
			return 0;
		}
		for (Object item : items(list)) {
			n += item instanceof Folder ? 1 : 0;
		}
		return n;
	}

	/** The list of the page the pager shows (its smooth scroll runs only while drawing). */
	private static ListView shownList(Activity activity) {
		ViewPager pager = pager(activity);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// A page's left edge equals its index times the pager width, so with width 1080 the
			// page at index 2 starts at 2160. If no child matches, null is returned.
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return (ListView) pager.getChildAt(i).findViewById(android.R.id.list);
			}
		}
		return null;
	}

	/**
	 * Returns the first DragSortListView found depth-first, which the tests treat as the side
	 * menu, or null.
	 */
	private static ListView findMenu(View view) {
		if (view instanceof com.mobeta.android.dslv.DragSortListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = findMenu(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
