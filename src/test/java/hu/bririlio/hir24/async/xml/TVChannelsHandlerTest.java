/*
 * Checks the TV feed handlers. The channel handler must put certain channels first in a set order,
 * and the type and movie handlers must read a feed in the encoding its XML declaration names and
 * skip fields that come before the first item. The feed helper writes a temporary XML file in the
 * given charset and hands its file URI to the handler as the entity URL.
 */
package hu.bririlio.hir24.async.xml;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hu.bririlio.hir24.async.tasks.AbstractTask;
import hu.bririlio.hir24.entity.TVChannel;
import hu.bririlio.hir24.entity.TVChannelType;
import hu.bririlio.hir24.entity.TVProgram;
import hu.bririlio.hir24.net.Urls;

@RunWith(RobolectricTestRunner.class)
public class TVChannelsHandlerTest {

	@Test
	public void defaultChannelsComeFirstInTheirOrderAndTheOthersKeepFeedOrder() throws Exception {
		AbstractTask.Entity entity = new AbstractTask.Entity();
		entity.url = Urls.TV_CHANNELS;
		List<Integer> ids = new ArrayList<Integer>();
		for (TVChannel channel : new TVChannelsHandler().handleFeed(entity)) {
			ids.add(channel.id);
		}
		// Channels 3, 4, 2 and 1 lead in that order, then 5 to 12 follow as the feed lists them.
		assertEquals("[3, 4, 2, 1, 5, 6, 7, 8, 9, 10, 11, 12]", ids.toString());
	}

	@Test
	public void feedsAreReadInTheirDeclaredEncodingAndHeadFieldsBeforeTheFirstItemAreSkipped() throws Exception {
		List<TVChannelType> types = new TVChannelTypeHandler().handleFeed(feed("ISO-8859-2",
				"<types><item><id>1</id><name>Közszolgálati őrség</name></item></types>"));
		assertEquals("Közszolgálati őrség", types.get(0).name);

		// The programs element's own id and title come before the first item; only the single item
		// may become a program.
		List<TVProgram> movies = new TVMoviesHandler().handleFeed(feed("UTF-8", "<programs><id>9</id><title>Filmek</title>"
				+ "<item><id>7</id><title>Egri csillagok</title><show_date>2024-05-01</show_date>"
				+ "<show_time>20:00</show_time></item></programs>"));
		assertEquals(1, movies.size());
		assertEquals("Egri csillagok", movies.get(0).title);
	}

	private static AbstractTask.Entity feed(String encoding, String body) throws Exception {
		File file = File.createTempFile("feed", ".xml");
		file.deleteOnExit();
		// The bytes are encoded with the same charset the declaration names, so declaration and
		// content agree.
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>" + body)
				.getBytes(Charset.forName(encoding)));
		AbstractTask.Entity entity = new AbstractTask.Entity();
		// the movies handler appends "&channels=..." to the query, which a file URL ignores
		entity.url = file.toURI() + "?type=movie";
		return entity;
	}
}
