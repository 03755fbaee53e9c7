/*
 * Covers saved articles end to end. Saving from the details screen writes the article, its HTML
 * and its picture into the files directory. The saved list opened from the menu shows the article
 * and opens it offline without a new article request to the stub server. Other tests remove
 * entries by long press and clear all after confirming, and keep the mark when the remove dialog
 * is cancelled or Back is pressed. They also show a no-connection dialog when saving offline and
 * read a truncated storage file as empty. Helpers press the save button, open the saved list, cut
 * the network and read dialogs.
 */
package hu.bririlio.hir24.ui;

import static hu.bririlio.hir24.AppTestSupport.*;
import static hu.bririlio.hir24.ui.ArticleDetailsTest.articleOf;
import static hu.bririlio.hir24.ui.ArticleDetailsTest.html;
import static hu.bririlio.hir24.ui.ArticleDetailsTest.openFirstArticle;
import static hu.bririlio.hir24.ui.ArticleDetailsTest.page;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.CompoundButton;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import hu.bririlio.hir24.AppData;
import hu.bririlio.hir24.R;
import hu.bririlio.hir24.entity.Article;
import hu.bririlio.hir24.model.StorageViewModel;
import hu.bririlio.hir24.ui.activity.ArticleDetailsActivity;
import hu.bririlio.hir24.ui.activity.LaunchActivity;
import hu.bririlio.hir24.ui.activity.SectionActivity;
import hu.bririlio.hir24.util.ImageUtils;

@RunWith(RobolectricTestRunner.class)
public class SavedArticlesTest {

	@Before
	public void emptyStorage() {
		// the saved list lives in a singleton that outlives each test's files dir
		AppData.getInstance().getStorageModel().clearArticles();
		idleFor(100);
	}

	@Test
	public void savedArticleIsStoredWithHtmlAndImagesAndOpensFromSavedListWithoutNetwork() throws Exception {
		LaunchActivity home = startApp();
		final ArticleDetailsActivity details = openFirstArticle(home);
		final Article article = articleOf(details);
		save(details);
		assertEquals(title(R.string.dialogHasFavoriteTitle), dialogTitle());
		final File files = RuntimeEnvironment.getApplication().getFilesDir();
		final File stored = new File(files, "storage_articles.data");
		// Saving finishes asynchronously, so the wait needs all three: the storage file, the
		// article id inside it, and a non-empty image file named from the picture URL.
		waitUntil(() -> stored.exists() && read(stored).contains(article.id)
				&& new File(files, ImageUtils.generateFileNameFromUrl(article.picture.articleImage)).length() > 0);

		// Only the first stored entry is checked, which holds because the @Before step emptied
		// storage.
		assertEquals(article.articleHtml, new JSONObject(read(stored)).getJSONArray("storedArticles")
				.getJSONObject(0).getString("articleHtml"));

		final Activity saved = openSavedList(home);
		final ListView list = savedList(saved);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals(article.title, ((Article) list.getAdapter().getItem(0)).title);
		goOffline();
		// The request count is taken before the tap, so an equal count afterwards shows the
		// offline open used the stored copy instead of asking the server.
		int before = count(stubGet("http://stub.local/_stub/requests"), "GetArticle?content_id=" + article.id);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Robolectric does not start the next activity itself, so it is built from the intent the
		// saved-list activity recorded.
		final ArticleDetailsActivity offline = Robolectric.buildActivity(ArticleDetailsActivity.class,
				shadowOf(saved).getNextStartedActivity()).setup().get();
		waitUntil(() -> html(page(offline)) != null);
		assertTrue(html(page(offline)).contains(article.articleHtml));
		assertEquals(before, count(stubGet("http://stub.local/_stub/requests"), "GetArticle?content_id=" + article.id));
	}

	@Test
	public void savedListRemovesOneOnLongPressAndAllWithClearButtonAfterConfirming() throws Exception {
		final LaunchActivity home = startApp();
		final ArticleDetailsActivity details = openFirstArticle(home);
		save(details);
		((ViewPager) details.findViewById(R.id.details_viewpager)).setCurrentItem(1);
		waitUntil(() -> html(page(details)) != null);
		save(details);
		final Activity saved = openSavedList(home);
		final ListView list = savedList(saved);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		Article second = (Article) list.getAdapter().getItem(1);

		// The first row is long-pressed and removed, so the only remaining item must be the one
		// that was second.
		list.getChildAt(0).performLongClick();
		assertEquals(title(R.string.dialogRemoveArticleTitle), dialogTitle());
		confirm();
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals(second, list.getAdapter().getItem(0));

		// On the saved list this action button asks to clear all stored articles, and it takes
		// effect only after confirmation.
		saved.findViewById(R.id.launch_action_layout_button).performClick();
		assertEquals(title(R.string.dialogClearStorageTitle), dialogTitle());
		confirm();
		waitUntil(() -> list.getAdapter().getCount() == 0);
		assertEquals(0, AppData.getInstance().getStorageModel().size());
	}

	@Test
	public void unsavingInArticleRemovesAfterConfirmingAndSavingOfflineShowsNoConnectionDialog() throws Exception {
		LaunchActivity home = startApp();
		final ArticleDetailsActivity details = openFirstArticle(home);
		Article article = articleOf(details);
		CompoundButton button = save(details);
		assertTrue(AppData.getInstance().getStorageModel().contains(article));

		button.performClick();
		assertEquals(title(R.string.dialogRemoveArticleTitle), dialogTitle());
		assertTrue(AppData.getInstance().getStorageModel().contains(article));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.onBackPressed(); // Back must not leave the mark off while the article stays saved
		assertTrue(dialog.isShowing());
		// The negative button cancels the removal, so both the stored article and the checked mark
		// must stay.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleFor(100);
		assertTrue(AppData.getInstance().getStorageModel().contains(article));
		assertTrue(button.isChecked());
		button.performClick();
		confirm();
		assertFalse(AppData.getInstance().getStorageModel().contains(article));
		assertFalse(button.isChecked());

		// With no network a fresh save is refused: the no-connection dialog appears, nothing is
		// stored and the mark stays off.
		goOffline();
		button.performClick();
		assertEquals(title(R.string.dialogNoConnectionTitle), dialogTitle());
		assertFalse(AppData.getInstance().getStorageModel().contains(article));
		assertFalse(button.isChecked());
	}

	@Test
	public void truncatedStorageFileLoadsAsNoSavedArticles() throws Exception {
		final File stored = new File(RuntimeEnvironment.getApplication().getFilesDir(), "storage_articles.data");
		// The clearing write from @Before runs asynchronously. If it landed after the overwrite
		// below, it would replace the truncated content.
		waitUntil(() -> stored.exists() && read(stored).trim().endsWith("}")); // the clearing write is done
		// The content is cut inside a string value, so it is not valid JSON.
		Files.write(stored.toPath(), "{\"storedArticles\":[{\"id\":\"12\",\"tit".getBytes(StandardCharsets.UTF_8));
		// A new model is used rather than the singleton, whose list already sits in memory.
		assertEquals(0, new StorageViewModel().size());
	}

	/**
	 * Presses the save button on the current page and returns it. It asserts the label and that
	 * the button moves from unchecked to checked, so callers must pass a page not saved yet.
	 */
	private static CompoundButton save(ArticleDetailsActivity details) {
		CompoundButton button = (CompoundButton) page(details).findViewById(R.id.details_page_save_button);
		assertEquals("the button's word", "Mentés", button.getText().toString());
		assertFalse(button.isChecked());
		button.performClick();
		idleFor(100);
		assertTrue(button.isChecked());
		return button;
	}

	private static Activity openSavedList(LaunchActivity home) throws Exception {
		home.findViewById(R.id.menu_fast_menu_favorites).performClick();
		// The favorites entry starts a SectionActivity, which is built by hand from the recorded
		// intent. The 500 ms idle lets it load its list.
		Activity saved = Robolectric.buildActivity(SectionActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		idleFor(500);
		return saved;
	}

	/**
	 * The pull-to-refresh wrapper holds the real ListView that the tests read and click.
	 */
	private static ListView savedList(Activity saved) {
		return ((PullToRefreshListView) saved.findViewById(R.id.listview)).getRefreshableView();
	}

	/**
	 * Cuts the network as the app sees it: both wifi and mobile info are removed and there is no
	 * active network.
	 */
	private static void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	private static String dialogTitle() {
		// String.valueOf turns a null title into "null" instead of throwing, so a missing title
		// fails the equality check.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(100);
	}

	private static String title(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Counts non-overlapping occurrences. A limit of -1 keeps trailing empty pieces, so "aXbX"
	 * split on "X" gives 3 pieces and 2 matches. Quoting makes "?" and "=" in the request path
	 * literal.
	 */
	private static int count(String text, String part) {
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}
}
