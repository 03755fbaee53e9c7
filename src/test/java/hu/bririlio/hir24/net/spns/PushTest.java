/*
 * Robolectric tests of push registration, hourly pings, API authentication, notification display
 * and tap handling, plus page-visit tracking. Registration state is read back from the server
 * through stubGet. regId waits for the id the push library stores in shared preferences, tags and
 * pings parse the server's registrations JSON, and pushWorkDone inspects the library's private
 * thread pool so that waits can cover its background work. pushAndTap delivers a push as a GCM
 * broadcast and replays the notification's saved intent. assertOpens then builds the details
 * screen and checks its loaded HTML.
 */
package hu.bririlio.hir24.net.spns;

import static hu.bririlio.hir24.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Switch;

import com.gemius.sdk.MobilePlugin;
import com.zallavex.spns.client.android.BasicPushNotificationBuilder;
import com.zallavex.spns.client.android.SPNS;
import com.zallavex.spns.client.android.SPNSBroadcastReceiver;
import com.zallavex.spns.client.android.SPNSListener;
import com.zallavex.spns.client.android.SPNSPushHandlerService;

import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.entity.Article;
import hu.bririlio.hir24.net.Urls;
import hu.bririlio.hir24.net.tagging.Tag;
import hu.bririlio.hir24.net.tagging.Tags;
import hu.bririlio.hir24.net.tagging.google.analytics.GoogleAnalytics;
import hu.bririlio.hir24.ui.activity.ArticleDetailsActivity;
import hu.bririlio.hir24.ui.activity.InfoActivity;
import hu.bririlio.hir24.ui.activity.LaunchActivity;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/** Each test is a new process: the engine kept from an earlier test's application is replaced. */
	@Before
	public void newProcess() throws Exception {
		// sInstance is private, so it is cleared through reflection; init afterwards builds an
		// engine bound to this test's application.
		java.lang.reflect.Field engine = SpnsManager.class.getDeclaredField("sInstance");
		engine.setAccessible(true);
		engine.set(null, null);
		SpnsManager.init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void firstStartRegistersWithBreakingNewsTag() throws Exception {
		startApp();
		final String id = regId();
		// The server's registration must hold exactly this one tag, compared as a JSON array
		// string.
		waitUntil(() -> tags(id).equals("[\"kiemelt_hirek\"]"));
	}

	@Test
	public void infoSwitchOffDeletesRegistrationAndOnPutsItBack() throws Exception {
		startApp();
		final String id = regId();
		// The registration must exist first, otherwise switching off would have nothing to delete.
		waitUntil(() -> tags(id) != null);

		leaveInfoWithSwitch(false);
		// Both conditions are needed: the registration is gone, and its id appears in the server's
		// deleted list.
		waitUntil(() -> tags(id) == null && state().getJSONArray("deleted").toString().contains(id));
		leaveInfoWithSwitch(true);
		// The literal is on the left because tags returns null until re-registration completes.
		waitUntil(() -> "[\"kiemelt_hirek\"]".equals(tags(id)));
	}

	@Test
	public void resumePingsAtMostOnceAnHour() throws Exception {
		// Started through a controller instead of startApp, so the test keeps the controller it
		// needs for pause and resume.
		ActivityController<? extends Activity> app = Robolectric.buildActivity(launcherActivity()).setup();
		final String id = regId();
		// The clock jumps only once the library's pool is idle, so pending work does not land
		// after the jump.
		waitUntil(() -> tags(id) != null && pushWorkDone());
		// 61 minutes is just past the hour, so the next resume is due a ping.
		idleFor(61 * 60 * 1000);
		app.pause().resume();
		waitUntil(() -> pings(id) == 1 && pushWorkDone());
		// The request log records port 443 for the ping's GET, which shows it went over HTTPS.
		assertTrue("the ping went over HTTPS", stubGet("http://stub.local/_stub/requests")
				.contains("\"port\": 443, \"method\": \"GET\", \"host\": \"push-ping.vendor.example\", \"path\": \"/api/ping/" + id));
		// This resume comes right after the first ping; the final count of 2 proves it sent
		// nothing.
		app.pause().resume();
		waitUntil(() -> pushWorkDone());
		// Another 61 minutes, so this resume does send the second ping.
		idleFor(61 * 60 * 1000);
		app.pause().resume();
		// Waiting for at least 2 lets an extra ping end the wait, so assertEquals can report it
		// instead of the wait timing out.
		waitUntil(() -> pings(id) >= 2);
		assertEquals("the resume within the hour sent nothing", 2, pings(id));
	}

	/** The server reads the credentials of a secret whose Basic token holds a '+' (it knows another secret). */
	@Test
	public void apiCallSendsTheSecretInStandardBase64() throws Exception {
		startApp();
		final String id = regId();
		waitUntil(() -> tags(id) != null && pushWorkDone());
		// The secret lives in a private Properties object held by the engine's preferences field;
		// changing it affects the next request.
		java.util.Properties config = (java.util.Properties) field(field(pushEngine(), "preferences"), "spnsProperties");
		String secret = config.getProperty("spnsSecret");
		// Changed for this one request only; the finally block puts the real secret back so later
		// calls still authenticate.
		config.setProperty("spnsSecret", "h24-~");
		try {
			((SPNS) pushEngine()).getServerTags(null);
			// Waits until the tags request has been both sent and recorded by the server.
			waitUntil(() -> pushWorkDone() && stubGet("http://stub.local/_stub/registrations").contains(id + "/tags"));
		} finally {
			config.setProperty("spnsSecret", secret);
		}
		// The server must answer 401 with the verdict "wrong secret", that is, it read the
		// credentials and rejected the secret.
		assertTrue(stubGet("http://stub.local/_stub/registrations").contains(id + "/tags\", \"status\": 401, \"auth\": \"wrong secret\""));
	}

	@Test
	public void cancelledTaskTellsItsListener() throws Exception {
		// submit(Callable, SPNSListener) is declared on the pool's own class and is reached by
		// reflection.
		java.lang.reflect.Method submit = pushWorker().getClass().getDeclaredMethod("submit", Callable.class, SPNSListener.class);
		submit.setAccessible(true);
		// running makes sure the task has started before cancel, so cancel interrupts a running
		// task instead of dropping a queued one.
		final CountDownLatch running = new CountDownLatch(1);
		// A one-element array lets the anonymous listener hand its argument back to the test.
		final Throwable[] failure = new Throwable[1];
		Future<?> task = (Future<?>) submit.invoke(pushWorker(), (Callable<Object>) () -> {
			running.countDown();
			// Waits up to 20 seconds on a latch nothing counts down, so the interrupt from cancel
			// is what ends it early.
			return new CountDownLatch(1).await(20, java.util.concurrent.TimeUnit.SECONDS);
		}, new SPNSListener<Object>() {
			@Override
			public void onSuccess(Object result) {
			}

			@Override
			public void onFailure(Throwable throwable) {
				failure[0] = throwable;
			}
		});
		running.await();
		// true interrupts the thread running the task.
		task.cancel(true);
		waitUntil(() -> failure[0] != null);
		assertTrue(failure[0] instanceof CancellationException);
	}

	/** With the library's own builder, the tap of a second push carries the second message. */
	@Test
	public void secondPushOfTheBasicBuilderCarriesItsOwnMessage() throws Exception {
		Application context = RuntimeEnvironment.getApplication();
		// The library's own builder replaces the app's for this test.
		SPNS.getInstance(context).setNotificationBuilder(BasicPushNotificationBuilder.class);
		// Both alerts are sent URL-encoded, as the push payload carries them.
		for (String alert : new String[] {"Els%C5%91", "M%C3%A1sodik"}) {
			new SPNSBroadcastReceiver().onReceive(context, new Intent("com.google.android.c2dm.intent.RECEIVE")
					.addCategory("hu.bririlio.hir24").putExtra("alert", alert));
			// Each delivery starts the handler service, which the test runs by hand through
			// buildIntentService.
			Robolectric.buildIntentService(SPNSPushHandlerService.class, shadowOf(context).getNextStartedService()).create().handleIntent();
		}
		android.app.NotificationManager manager = (android.app.NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Two separate notifications must remain, not one replacing the other.
		assertEquals(2, shadowOf(manager).getAllNotifications().size());
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			// The second push's notification is found by its decoded text, then its tap intent
			// must carry that same text.
			if ("Második".equals(shadowOf(notification).getContentText().toString())) {
				assertEquals("Második", shadowOf(notification.contentIntent).getSavedIntent()
						.getStringExtra(BasicPushNotificationBuilder.LAUNCH_INTENT_FIELD_MESSAGE_TEXT));
				return;
			}
		}
		fail("no notification of the second push");
	}

	@Test
	public void pushShowsNotificationAndItsTapOpensTheArticle() throws Exception {
		LaunchActivity activity = startApp();
		Article article = (Article) currentList(activity).getAdapter().getItem(0);
		pushAndTap(article.url);
		assertOpens(shadowOf(activity).getNextStartedActivity(), article.lead);
	}

	@Test
	public void pushTapOnAColdStartOpensTheArticleAfterTheSplash() throws Exception {
		// The first focus article, fetched with top=1, is the push's target.
		JSONObject first = new JSONObject(stubGet(Urls.FOCUS_GET + "?top=1")).getJSONArray("contents").getJSONObject(0);
		Application context = RuntimeEnvironment.getApplication();
		// No activity runs: those of earlier tests in this JVM are forgotten.
		while (StaticContextApplication.getCurrentActivity() != null) {
			StaticContextApplication.removeActivity(StaticContextApplication.getCurrentActivity());
		}
		pushAndTap(first.getString("url"));
		// With no activity running, the tap must start the launch screen first.
		Intent launch = shadowOf(context).getNextStartedActivity();
		assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
		Activity app = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
		// 2.5 seconds of clock lets the splash finish and forward to the article.
		idleFor(2500);
		assertOpens(shadowOf(app).getNextStartedActivity(), first.getString("lead"));
	}

	/** Delivers a push as GCM does, then taps its notification. */
	private static void pushAndTap(String url) throws Exception {
		Application context = RuntimeEnvironment.getApplication();
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("hu.bririlio.hir24")
				.putExtra("alert", "Rendk%C3%ADv%C3%BCli+h%C3%ADr").putExtra("u", URLEncoder.encode(url, "UTF-8"));
		new SPNSBroadcastReceiver().onReceive(context, gcm);
		// The receiver must hand the push to the library's handler service.
		Intent service = shadowOf(context).getNextStartedService();
		assertEquals(SPNSPushHandlerService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildIntentService(SPNSPushHandlerService.class, service).create().handleIntent();

		android.app.NotificationManager manager = (android.app.NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// get(0) takes the first notification posted since the test began.
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Rendkívüli hír", shadowOf(notification).getContentText().toString());
		// Replays the tap by broadcasting the notification's saved intent; 100 ms of clock lets
		// the receiver act.
		context.sendBroadcast(shadowOf(notification.contentIntent).getSavedIntent());
		idleFor(100);
	}

	/** The started screen is the article details, showing the article fetched by its url. */
	private static void assertOpens(Intent open, String lead) throws Exception {
		assertEquals(ArticleDetailsActivity.class.getName(), open.getComponent().getClassName());
		final Activity details = Robolectric.buildActivity(ArticleDetailsActivity.class, open).setup().get();
		waitUntil(() -> loadedHtml(details.getWindow().getDecorView()) != null);
		// Tags are stripped from the lead, and its first 20 characters must appear in the details
		// HTML; a lead shorter than 20 characters throws StringIndexOutOfBoundsException.
		String words = lead.replaceAll("<[^>]*>", "").trim();
		assertTrue(loadedHtml(details.getWindow().getDecorView()).contains(words.substring(0, 20)));
	}

	@Test
	public void pageVisitSendsGemiusHitAndAnalyticsScreenName() throws Exception {
		startApp();
		Robolectric.buildActivity(InfoActivity.class).setup();
		Tag tag = Tags.INFO;
		Application context = RuntimeEnvironment.getApplication();
		Intent hit;
		// Drains every started service and runs only the plugin's, so its hit requests reach the
		// server.
		while ((hit = shadowOf(context).getNextStartedService()) != null) {
			if (MobilePlugin.class.getName().equals(hit.getComponent().getClassName())) {
				Robolectric.buildIntentService(MobilePlugin.class, hit).create().handleIntent();
			}
		}
		// The server's hit log must carry the info tag's id.
		assertTrue(stubGet("http://stub.local/_stub/gemius").contains("id=" + tag.gemius));
		String screen = "screenName=" + GoogleAnalytics.PREFIX + tag.googleAnalytics;
		// The analytics screen name is checked through log lines tagged GoogleAnalytics.
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").stream().anyMatch(l -> l.msg.contains(screen)));
	}

	private static void leaveInfoWithSwitch(boolean on) {
		ActivityController<InfoActivity> info = Robolectric.buildActivity(InfoActivity.class).setup();
		Switch breaking = (Switch) info.get().findViewById(hu.bririlio.hir24.R.id.info_notifications_switcher);
		// One click toggles the switch, so before the click it must be the opposite of on.
		breaking.performClick();
		assertEquals(on, breaking.isChecked());
		info.get().finish();
		// Pause, stop and destroy run the screen's exit callbacks as a real leave would.
		info.pause().stop().destroy();
	}

	private static String loadedHtml(android.view.View view) {
		// Depth-first search that returns the data of the first WebView which got a
		// loadDataWithBaseURL call.
		if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
			return shadowOf((WebView) view).getLastLoadDataWithBaseURL().data;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				String found = loadedHtml(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The push library's worker has nothing queued or running, so the clock moves on only after. */
	private static boolean pushWorkDone() throws Exception {
		java.util.concurrent.ThreadPoolExecutor worker = pushWorker();
		// Both checks are needed: the queue empties as soon as a task is taken, while the active
		// count covers a task still running.
		return worker.getQueue().isEmpty() && worker.getActiveCount() == 0;
	}

	private static java.util.concurrent.ThreadPoolExecutor pushWorker() throws Exception {
		return (java.util.concurrent.ThreadPoolExecutor) field(pushEngine(), "taskExecutor");
	}

	private static Object pushEngine() throws Exception {
		java.lang.reflect.Field engine = SpnsManager.class.getDeclaredField("sInstance");
		engine.setAccessible(true);
		return engine.get(null);
	}

	private static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static String regId() throws Exception {
		final android.content.SharedPreferences gcm = RuntimeEnvironment.getApplication()
				.getSharedPreferences("gcm-standin", Context.MODE_PRIVATE);
		// Waits for registration to store something; the first stored value is then taken as the
		// id.
		waitUntil(() -> !gcm.getAll().isEmpty());
		return (String) gcm.getAll().values().iterator().next();
	}

	private static JSONObject state() throws Exception {
		return new JSONObject(stubGet("http://stub.local/_stub/registrations"));
	}

	/** The tags the push server holds for the id, or null when it holds no registration. */
	private static String tags(String id) throws Exception {
		JSONArray registrations = state().getJSONArray("registrations");
		for (int i = 0; i < registrations.length(); i++) {
			// Ids are compared exactly, and the first matching registration is returned.
			if (id.equals(registrations.getJSONObject(i).getString("id"))) {
				return registrations.getJSONObject(i).getJSONArray("tags").toString();
			}
		}
		return null;
	}

	private static int pings(String id) throws Exception {
		JSONArray pings = state().getJSONArray("pings");
		int count = 0;
		for (int i = 0; i < pings.length(); i++) {
			// Counts every ping entry with this id.
			count += id.equals(pings.getJSONObject(i).getString("id")) ? 1 : 0;
		}
		return count;
	}
}
