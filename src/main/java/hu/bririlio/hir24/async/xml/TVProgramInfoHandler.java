/*
 * Fills season and episode into an existing TVProgram from a details feed, and returns that same
 * object as the only result entry.
 */
package hu.bririlio.hir24.async.xml;

import hu.bririlio.hir24.entity.TVProgram;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TVProgramInfoHandler extends XmlHandler<TVProgram> {

    private final TVProgram mTVProgram;

    public TVProgramInfoHandler(TVProgram program) {
        mTVProgram = program;
        // The program is added before parsing, so the result holds the caller's object and the
        // parse updates it in place.
        mResult.add(mTVProgram);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Every start tag clears the buffer, so a season or episode end tag reads only the text
        // after the last start tag.
        mCurrentValue.delete(0, mCurrentValue.length());
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (mTVProgram != null) {
            if ("season".equalsIgnoreCase(qName)) {
                mTVProgram.season = mCurrentValue.toString();
            } else if ("episode".equalsIgnoreCase(qName)) {
                mTVProgram.episode = mCurrentValue.toString();
            }
        }
    }
}
