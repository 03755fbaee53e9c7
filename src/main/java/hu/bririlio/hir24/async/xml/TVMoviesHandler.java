/*
 * Fetches program items for the default channels. The channel list pass runs every time, and its
 * ids are appended to the request URL as a channels parameter. The program feed is then parsed
 * into TVProgram objects, and each item's date and time strings are joined and parsed with
 * DateUtils when the item closes.
 */
package hu.bririlio.hir24.async.xml;

import hu.bririlio.hir24.async.tasks.AbstractTask;
import hu.bririlio.hir24.entity.TVProgram;
import hu.bririlio.hir24.util.DateUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TVMoviesHandler extends TVDefaultChannelsHandler<TVProgram> {

    private TVProgram mTVProgram;

    @Override
    protected void processChannelEntities(AbstractTask.Entity entity) {
        if (!mIds.isEmpty()) {
            // Edits the caller's entity in place; with no ids the URL is sent unchanged.
            entity.url += "&channels=" + convertIdsIntoStr();
        }
    }

    /**
     * Joins the ids with a bar by adding one after each id and cutting the last one, so 1, 4 and 7
     * give 1|4|7. On an empty list the end index would be -1, which is why callers check isEmpty
     * first.
     */
    private String convertIdsIntoStr() {
        String result = "";

        for (String id : mIds) {
            result += id + "|";
        }

        return result.substring(0, result.length() - 1);
    }

    @Override
    public void finishStartElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("item".equalsIgnoreCase(qName)) {
            mTVProgram = new TVProgram();
        } else {
            mCurrentValue.delete(0, mCurrentValue.length());
        }
    }

    @Override
    public void finishEndElement(String uri, String localName, String qName) throws SAXException {
        if (mTVProgram == null) {
            return;
        }
        if ("item".equalsIgnoreCase(qName)) {
            // showDate and showTime come from earlier child tags, so both must come before the
            // item end; a missing one is joined as the text null.
            String dateString = mTVProgram.showDate + " " + mTVProgram.showTime;
            mTVProgram.rfcdate = DateUtils.parseW3CDTFDate(dateString);
            mResult.add(mTVProgram);
        } else if ("id".equalsIgnoreCase(qName)) {
            mTVProgram.id = convertToInt(mCurrentValue.toString());
        } else if ("channel_id".equalsIgnoreCase(qName)) {
            mTVProgram.channelId = convertToInt(mCurrentValue.toString());
        } else if ("channel_name".equalsIgnoreCase(qName)) {
            mTVProgram.channelName = mCurrentValue.toString();
        } else if ("channel_logo".equalsIgnoreCase(qName)) {
            mTVProgram.channelLogo = mCurrentValue.toString();
        } else if ("show_date".equalsIgnoreCase(qName)) {
            mTVProgram.showDate = mCurrentValue.toString();
        } else if ("show_time".equalsIgnoreCase(qName)) {
            mTVProgram.showTime = mCurrentValue.toString();
        } else if ("title".equalsIgnoreCase(qName)) {
            mTVProgram.title = mCurrentValue.toString();
        } else if ("genre".equalsIgnoreCase(qName)) {
            mTVProgram.genre = mCurrentValue.toString();
        } else if ("description".equalsIgnoreCase(qName)) {
            mTVProgram.description = mCurrentValue.toString();
        } else if ("p_desc".equalsIgnoreCase(qName)) {
            // p_desc fills the short description, which is kept apart from description.
            mTVProgram.shortDesc = mCurrentValue.toString();
        } else if ("length".equalsIgnoreCase(qName)) {
            mTVProgram.length = mCurrentValue.toString();
        } else if ("image".equalsIgnoreCase(qName)) {
            mTVProgram.image = mCurrentValue.toString();
        }
    }
}
