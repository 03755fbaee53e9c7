/*
 * Collects channel categories from item elements into TVChannelType objects, each with an integer
 * id and a name. Each object is added at its item end tag.
 */
package hu.bririlio.hir24.async.xml;

import hu.bririlio.hir24.entity.TVChannelType;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TVChannelTypeHandler extends XmlHandler<TVChannelType> {

    private TVChannelType mTVChannelType;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("item".equalsIgnoreCase(qName)) {
            mTVChannelType = new TVChannelType();
        } else {
            mCurrentValue.delete(0, mCurrentValue.length());
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // End tags before the first item are ignored; after that, id and name write into the most
        // recently started item, even once it has been added.
        if (mTVChannelType != null) {
            if ("item".equalsIgnoreCase(qName)) {
                mResult.add(mTVChannelType);
            } else if ("id".equalsIgnoreCase(qName)) {
                mTVChannelType.id = convertToInt(mCurrentValue.toString());
            } else if ("name".equalsIgnoreCase(qName)) {
                mTVChannelType.name = mCurrentValue.toString();
            }
        }
    }
}
