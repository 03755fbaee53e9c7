/*
 * Exercises the article-loading tasks against the feed server: a column listing, newer and older
 * paging around one article, article details, and keyword search. The articles helper packs
 * alternating name and value strings into an AbstractTask.Entity. It then starts an ArticleTask
 * whose Handler runs on the main looper, and waits until received stores the message payload in
 * the shared reply field. reply is cleared before each request, so a result left over from an
 * earlier request cannot end the wait.
 */
package hu.bririlio.hir24.async.tasks;

import static hu.bririlio.hir24.AppTestSupport.waitUntil;
import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hu.bririlio.hir24.entity.Article;
import hu.bririlio.hir24.net.Url;
import hu.bririlio.hir24.net.Urls;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	private static final String BASE = "http://www.newsportal.example/Content.mvc/";

	private Object reply;

	@Test
	public void columnNewerOlderAndDetails() throws Exception {
		// Entry 6 of Urls.URLS is the column under test, and its contentId also filters the paging
		// requests.
		Url belfold = Urls.URLS[6];
		List<Article> column = articles(belfold.url, "column_id", belfold.contentId);
		assertEquals(10, column.size());
		for (Article article : column) {
			assertTrue(article.columnId.equalsIgnoreCase(belfold.contentId));
		}

		// The fifth article (index 4) is the pivot. The newer feed returns the four articles
		// before it, indices 0 to 3, and the older feed begins at index 5.
		List<Article> newer = articles(BASE + "GetNewerContent", "column_id", belfold.contentId, "content_id", column.get(4).id);
		assertEquals(4, newer.size());
		assertEquals(column.get(0).id, newer.get(0).id);
		assertEquals(column.get(3).id, newer.get(3).id);
		List<Article> older = articles(BASE + "GetOlderContent", "column_id", belfold.contentId, "content_id", column.get(4).id);
		assertEquals(column.get(5).id, older.get(0).id);
		assertEquals(10, older.size());

		Article article = column.get(2);
		reply = null;
		// DetailTask writes its results into the article passed in; the reply only signals that it
		// has finished.
		new DetailTask(article, new Handler(Looper.getMainLooper(), this::received), 1).start();
		waitUntil(() -> reply != null);
		assertTrue(article.articleHtml.contains("<p"));
		assertFalse(article.relatedArticles.isEmpty());
		assertNotNull(article.relatedArticles.get(0).title);
	}

	@Test
	public void searchBringsArticlesHoldingTheWordOnly() throws Exception {
		// 13 is the hit count the server holds for this keyword. Each hit must contain the word in
		// its title, lead or text, compared after lower-casing with Locale.ROOT.
		List<Article> found = articles(BASE + "GetArticlesByKeyword", "keyword", "balaton");
		assertEquals(13, found.size());
		for (Article article : found) {
			String text = (article.title + article.lead + article.text).toLowerCase(Locale.ROOT);
			assertTrue(article.title, text.contains("balaton"));
		}
		assertTrue(articles(BASE + "GetArticlesByKeyword", "keyword", "zsiráf").isEmpty());
	}

	@SuppressWarnings("unchecked")
	private List<Article> articles(String url, String... params) throws Exception {
		AbstractTask.Entity entity = new AbstractTask.Entity();
		entity.url = url;
		// params must have an even length: i steps by 2 and reads params[i + 1], so an odd count
		// throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2) {
			entity.params.add(new BasicNameValuePair(params[i], params[i + 1]));
		}
		reply = null;
		new ArticleTask(new Handler(Looper.getMainLooper(), this::received), 1).start(entity);
		waitUntil(() -> reply != null);
		return (List<Article>) reply;
	}

	private boolean received(Message message) {
		// A null payload becomes a marker string so the wait still ends. The caller's cast to List
		// then throws ClassCastException instead of the test hanging.
		reply = message.obj != null ? message.obj : "null reply";
		return true;
	}
}
