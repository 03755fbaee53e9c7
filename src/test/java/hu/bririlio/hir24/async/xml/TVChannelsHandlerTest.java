package hu.bririlio.hir24.async.xml;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hu.bririlio.hir24.async.tasks.AbstractTask;
import hu.bririlio.hir24.entity.TVChannel;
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
		assertEquals("[3, 4, 2, 1, 5, 6, 7, 8, 9, 10, 11, 12]", ids.toString());
	}
}
