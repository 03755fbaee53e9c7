/*
 * Tests the launch screen's section pager against the stub server. Swiping and the line indicator
 * switch both title and list. A pull refreshes: it adds a newly published article at the top,
 * leaves an unchanged list alone, or only warns when offline. Scrolling to the end appends ten
 * older articles, and a reused row drops its lead for a video lead. The pull helper feeds a touch
 * gesture, and waitForList steps the pager's scroll by hand.
 */
package hu.bririlio.hir24.ui;

import static hu.bririlio.hir24.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.entity.Article;
import hu.bririlio.hir24.ui.activity.LaunchActivity;

@RunWith(RobolectricTestRunner.class)
public class SectionListTest {

	/**
	 * The section's column id in the encoded form it takes in request query strings.
	 */
	private static final String BELFOLD = "%2FRoot%2FSites%2F24%2FMobil%2FBelfold";

	@Test
	public void swipeAndIndicatorChangeSectionTitleAndList() throws Exception {
		final LaunchActivity activity = startOnRoomyDevice();
		pager(activity).setCurrentItem(1);
		waitForList(activity, "24 óra");

		((LinePageIndicator) activity.findViewById(R.id.launch_pager_title_strip)).setCurrentItem(2);
		// The indicator moves to index 2, and every id listed there must start with "1001", the
		// prefix the stub gives this section.
		List<String> ids = waitForList(activity, "Belföld");
		assertTrue(ids.size() >= 10);
		for (String id : ids) {
			assertTrue(id, id.startsWith("1001"));
		}
	}

	@Test
	public void pullBringsTheNewlyPublishedArticleToTheTop() throws Exception {
		// The stub's news is reset before and after, so the article published here does not leak
		// into other tests.
		stubGet("http://stub.local/_stub/reset-news");
		try {
			final LaunchActivity activity = startOnRoomyDevice();
			pager(activity).setCurrentItem(2, false);
			List<String> before = waitForList(activity, "Belföld");
			// The portal's editor publishes an article in the section meanwhile.
			String published = new JSONObject(stubGet("http://stub.local/_stub/publish?column_id=" + BELFOLD))
					.getString("published");
			final PullToRefreshListView ptr = pull(activity);

			// Newer content must be asked for relative to the top id seen before the pull.
			final String asked = "/Content.mvc/GetNewerContent?column_id=" + BELFOLD + "&content_id=" + before.get(0);
			waitUntil(() -> stubGet("http://stub.local/_stub/requests").contains(asked)
					&& !ptr.isRefreshing());
			List<String> after = ids(currentList(activity));
			assertEquals(published, after.get(0));
			// Below the new article, the earlier list must be unchanged.
			assertEquals(before, after.subList(1, after.size()));
		} finally {
			stubGet("http://stub.local/_stub/reset-news");
		}
	}

	@Test
	public void pullOnFocusReReadsTheTopListWithoutDuplicatesAndOfflineOnlyWarns() throws Exception {
		final LaunchActivity activity = startOnRoomyDevice();
		List<String> before = ids(currentList(activity));
		// On the first section a pull reloads the same top list, and equal ids afterwards show
		// nothing was duplicated.
		final PullToRefreshListView ptr = pull(activity);
		assertTrue(ptr.isRefreshing());
		waitUntil(() -> !ptr.isRefreshing());
		assertEquals(before, ids(currentList(activity)));

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			// Both network types are marked disconnected, so the next pull is refused without
			// starting a refresh.
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		pull(activity);
		assertFalse(ptr.isRefreshing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.dialogNoConnectionTitle), shadowOf(dialog).getTitle().toString());
		assertEquals(before, ids(currentList(activity)));
	}

	@Test
	public void scrollingToTheEndAppendsTheNextPage() throws Exception {
		final LaunchActivity activity = startOnRoomyDevice();
		pager(activity).setCurrentItem(2, false);
		List<String> first = waitForList(activity, "Belföld");
		final ListView list = currentList(activity);

		// The app keeps a section's articles for the process, so an earlier test may have paged.
		final int n = first.size();
		// Selecting the last row reaches the end of the list, which should load ten older articles
		// asked for after the last id.
		list.setSelection(n - 1);
		waitUntil(() -> list.getAdapter().getCount() >= n + 10);
		List<String> ids = ids(list);
		assertEquals(first, ids.subList(0, n));
		assertEquals(n + 10, ids.size());
		assertTrue(stubGet("http://stub.local/_stub/requests")
				.contains("/Content.mvc/GetOlderContent?column_id=" + BELFOLD + "&content_id=" + first.get(n - 1)));
		for (String id : ids.subList(n, n + 10)) {
			assertTrue(id, id.startsWith("1001") && !first.contains(id));
		}
	}

	@Test
	public void rowShowsTheLeadAndARowReusedForAVideoLeadKeepsNoOldLead() throws Exception {
		final LaunchActivity activity = startOnRoomyDevice();
		ListView list = currentList(activity);
		int video = 0;
		// Finds the first row whose lead holds an iframe; the loop relies on the section having
		// one.
		while (!((Article) list.getAdapter().getItem(video)).lead.contains("<iframe")) {
			video++;
		}
		Article first = (Article) list.getAdapter().getItem(0);
		// A null convertView inflates a new row. Passing that same row back for the video article
		// reuses it, and the old lead text must be gone.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(first.lead.trim(), lead(row));
		assertEquals("", lead(list.getAdapter().getView(video, row, list)));
	}

	private static String lead(View row) {
		return ((TextView) row.findViewById(R.id.news_list_item_content)).getText().toString().trim();
	}

	/** A finger pulls the list down from its top and lets go. */
	private static PullToRefreshListView pull(LaunchActivity activity) {
		// The list's parent is the PullToRefreshListView that takes the gesture.
		PullToRefreshListView ptr = (PullToRefreshListView) currentList(activity).getParent();
		long t = SystemClock.uptimeMillis();
		float x = ptr.getWidth() / 2f;
		// The finger goes down at y 20, moves to 200 and 420 over 200 ms and lifts at 300 ms, a
		// 400 pixel pull down from near the top.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, 200, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, x, 420, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, 420, 0));
		return ptr;
	}

	private static List<String> waitForList(final LaunchActivity activity, final String title) throws Exception {
		// No frames are drawn here, so the pager's smooth scroll is stepped as a frame would.
		waitUntil(() -> {
			pager(activity).computeScroll();
			// The wait ends only when the shown title matches and the current list has at least
			// one row.
			return title.equals(title(activity)) && currentList(activity) != null
					&& currentList(activity).getAdapter().getCount() > 0;
		});
		return ids(currentList(activity));
	}

	/**
	 * Reads the article ids of all the list's items in adapter order.
	 */
	private static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<String>();
		for (Object item : items(list)) {
			ids.add(((Article) item).id);
		}
		return ids;
	}
}
