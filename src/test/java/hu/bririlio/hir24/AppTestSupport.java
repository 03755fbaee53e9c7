package hu.bririlio.hir24;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import hu.bririlio.hir24.ui.activity.LaunchActivity;

/**
 * Starts the app the way its host does and waits for the work that runs off the UI thread.
 */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** The launcher activity, resolved from the manifest. */
	public static Class<? extends Activity> launcherActivity() throws ClassNotFoundException {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		return Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
	}

	/** Starts the launcher activity, lets the splash pass and waits for the home list. */
	public static LaunchActivity startApp() throws Exception {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcherActivity()).setup();
		final LaunchActivity activity = (LaunchActivity) controller.get();
		idleFor(2500);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return currentList(activity) != null && currentList(activity).getAdapter() != null
						&& currentList(activity).getAdapter().getCount() > 0;
			}
		});
		return activity;
	}

	/** Sets the device's memory class (Robolectric's 16 MB makes the app start in safe mode). */
	public static void setMemoryClass(int megabytes) {
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(megabytes);
	}

	/** Starts the app on a device with a usual memory class and safe mode off. */
	public static LaunchActivity startOnRoomyDevice() throws Exception {
		setMemoryClass(64);
		PreferencesHandler.setSafeMode(false);
		return startApp();
	}

	/** Launches on a device with the given memory class and safe mode off and lets the splash pass; the controller turns the screen. */
	public static ActivityController<? extends Activity> launchPastSplash(int memoryClass) throws Exception {
		setMemoryClass(memoryClass);
		PreferencesHandler.setSafeMode(false);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcherActivity()).setup();
		idleFor(2500);
		return controller;
	}

	/** Runs the UI thread's due work, moving its clock on by the given time. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the UI thread until the condition holds or 20 s of real time pass. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(20);
		}
	}

	/** The launch screen's pager. */
	public static ViewPager pager(Activity activity) {
		return (ViewPager) activity.findViewById(R.id.launch_pager);
	}

	/** The title over the pager. */
	public static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.launch_pager_title_text)).getText().toString();
	}

	/** The list of the page on screen, or null. */
	public static ListView currentList(Activity activity) {
		ViewPager pager = pager(activity);
		if (pager == null) {
			return null;
		}
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() - pager.getScrollX() == 0) {
				return findList(page);
			}
		}
		return null;
	}

	/** Opens the side menu, taps its last row (Info) and returns the activity that it starts. */
	public static Intent tapInfoInMenu(Activity activity) {
		activity.findViewById(R.id.launch_function_button).performClick();
		idleFor(500);
		ListView menu = (ListView) activity.findViewById(R.id.menu_content_left).findViewById(R.id.listview);
		int last = menu.getAdapter().getCount() - 1;
		menu.setSelection(last);
		idleFor(100);
		menu.getChildAt(last - menu.getFirstVisiblePosition()).findViewById(R.id.menu_list_item_title).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The first ListView in a view tree, or null. */
	public static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ListView found = findList(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The items of a list's adapter. */
	public static List<Object> items(ListView list) {
		List<Object> result = new ArrayList<Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			result.add(list.getAdapter().getItem(i));
		}
		return result;
	}

	/** GETs a debug page of the stand-in server. */
	public static String stubGet(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
