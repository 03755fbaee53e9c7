/*
 * Runs up to two parses through one handler. First, when isNeedForChannels allows it, a default
 * channel list is parsed and its id values are gathered into mIds. Then the requested feed is
 * parsed, with its tags passed to the finishStartElement and finishEndElement hooks. Subclasses
 * decide when the first pass runs, may edit the request using the ids, and fill the result in the
 * hooks.
 */
package hu.bririlio.hir24.async.xml;

import hu.bririlio.hir24.async.tasks.AbstractTask;
import hu.bririlio.hir24.entity.Entity;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TVDefaultChannelsHandler<E extends Entity> extends XmlHandler<E> {

    private enum MODE {CATEGORIES, PROGRAMS}

    /**
     * Text of every id element from the channel list pass, in document order; it is not cleared,
     * so a second handleFeed on the same instance appends the ids again.
     */
    protected ArrayList<String> mIds = new ArrayList<String>();

    private MODE mMode;


    @Override
    public ArrayList<E> handleFeed(AbstractTask.Entity entity) throws IOException, SAXException, ParserConfigurationException {
        if (isNeedForChannels(entity)) {
            mMode = MODE.CATEGORIES;
            // The first pass's return value is dropped; in CATEGORIES mode endElement only appends
            // to mIds, so this class adds nothing to the result during that pass.
            super.handleFeed(getCategoriesEntity());
            processChannelEntities(entity);
        }

        mMode = MODE.PROGRAMS;
        return super.handleFeed(entity);
    }

    protected boolean isNeedForChannels(AbstractTask.Entity entity) {
        return true;
    }

    protected void processChannelEntities(AbstractTask.Entity entity) {
    }

    protected AbstractTask.Entity getCategoriesEntity() {
        AbstractTask.Entity entity = new AbstractTask.Entity();
        entity.url = "http://www.tvguide.example/api/tv.php?method=getDefaultChannelList";
        return entity;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (mMode == MODE.PROGRAMS) {
            finishStartElement(uri, localName, qName, attributes);
        } else {
            mCurrentValue.delete(0, mCurrentValue.length());
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (mMode == MODE.CATEGORIES) {
            // get all channel ids
            if ("id".equalsIgnoreCase(qName)) {
                mIds.add(mCurrentValue.toString());
            }
        } else {
            finishEndElement(uri, localName, qName);
        }
    }

    public void finishStartElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    }

    public void finishEndElement(String uri, String localName, String qName) throws SAXException {
    }

}
