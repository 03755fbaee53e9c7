/*
 * Parses the channel list after the base class has collected the default channel ids, then
 * reorders the channels so the default ones come first. Item tags create TVChannel objects through
 * the finish hooks, and endDocument sorts the result by each channel's position in mIds.
 */
package hu.bririlio.hir24.async.xml;

import hu.bririlio.hir24.entity.TVChannel;

import java.util.Collections;
import java.util.Comparator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TVChannelsHandler extends TVDefaultChannelsHandler<TVChannel> {

    private TVChannel mTVChannel;

    @Override
    public void endDocument() throws SAXException {
        // The sort key comes from indexOf: ids found in mIds map to negative numbers that rise
        // with their mIds position, and all others map to their current index in mResult, which is
        // not negative.
        Collections.sort(mResult, new Comparator<TVChannel>() {
            @Override
            public int compare(TVChannel lhs, TVChannel rhs) {
                String lid_str = String.valueOf(lhs.id);
                String rid_str = String.valueOf(rhs.id);

                int lid_pos = indexOf(lid_str, lhs);
                int rid_pos = indexOf(rid_str, rhs);

                return lid_pos == rid_pos
                    ? 0
                    : lid_pos < rid_pos ? -1 : 1;
            }

            private int indexOf(String str, TVChannel entity) {
                int pos = mIds.indexOf(str);
                if (pos < 0) {
                    pos = mResult.indexOf(entity);
                } else {
                    // For mIds of 5 and 2 (size 2), channel 5 gets -2 and channel 2 gets -1, so
                    // both sort ahead of every channel not in mIds, in mIds order.
                    pos = (mIds.size() - pos) * -1;
                }
                return pos;
            }
        });
    }

    @Override
    public void finishStartElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("item".equalsIgnoreCase(qName)) {
            mTVChannel = new TVChannel();
        } else {
            mCurrentValue.delete(0, mCurrentValue.length());
        }
    }


    @Override
    public void finishEndElement(String uri, String localName, String qName) throws SAXException {
        // Field tags write into the channel created by the last item start, so they are expected
        // inside an item.
        if ("item".equalsIgnoreCase(qName)) {
            mResult.add(mTVChannel);
        } else if ("id".equalsIgnoreCase(qName)) {
            mTVChannel.id = convertToInt(mCurrentValue.toString());
        } else if ("name".equalsIgnoreCase(qName)) {
            mTVChannel.name = mCurrentValue.toString();
        } else if ("logo".equalsIgnoreCase(qName)) {
            mTVChannel.logo = mCurrentValue.toString();
        } else if ("category_id".equalsIgnoreCase(qName)) {
            mTVChannel.categoryId = convertToInt(mCurrentValue.toString());
        } else if ("gemius".equalsIgnoreCase(qName)) {
            mTVChannel.gemius = mCurrentValue.toString();
        }
    }

}
