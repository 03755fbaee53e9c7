/*
 * Turns a single gallery response into a flat list of Image objects, each tagged with the
 * gallery's name. The mode switches to IMAGE when an images element opens and back to GALLERY when
 * it closes. Because of this, the same name tag is read as the gallery name outside images and as
 * an image name inside it. Each image element gets a fresh Image, which is stamped with the
 * gallery name and added to the result at its end tag.
 */
package hu.bririlio.hir24.async.xml;

import hu.bririlio.hir24.entity.Image;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GalleryHandler extends XmlHandler<Image> {

    private enum MODE {GALLERY, IMAGE}

    private Image mImage;
    private String mGalleryName;
    /**
     * Null until the first gallery or images start; a null mode is handled by the image branch of
     * endElement.
     */
    private MODE  mMode;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("gallery".equalsIgnoreCase(qName)) {
            mMode = MODE.GALLERY;
        } else if ("images".equalsIgnoreCase(qName)) {
            mMode = MODE.IMAGE;
        } else if ("image".equalsIgnoreCase(qName)) {
            mImage = new Image();
        } else {
            mCurrentValue.delete(0, mCurrentValue.length());
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // In GALLERY mode only the name tag is kept. The gallery name must therefore come before
        // the images element to reach the images, and images closed before it get null.
        if (mMode == MODE.GALLERY) {
            if ("name".equalsIgnoreCase(qName)) {
                mGalleryName = mCurrentValue.toString();
            }
        } else {
            if (mImage != null) {
                if ("image".equalsIgnoreCase(qName)) {
                    mImage.galleryName = mGalleryName;
                    mResult.add(mImage);
                } else if ("images".equalsIgnoreCase(qName)) {
                    mMode = MODE.GALLERY;
                } else if ("id".equalsIgnoreCase(qName)) {
                    mImage.id = convertToInt(mCurrentValue.toString());
                } else if ("galleryid".equalsIgnoreCase(qName)) {
                    mImage.galleryId = convertToInt(mCurrentValue.toString());
                } else if ("name".equalsIgnoreCase(qName)) {
                    mImage.name = mCurrentValue.toString();
                } else if ("caption".equalsIgnoreCase(qName)) {
                    mImage.caption = mCurrentValue.toString();
                } else if ("szerzo".equalsIgnoreCase(qName)) {
                    mImage.author = mCurrentValue.toString();
                } else if ("numberofviews".equalsIgnoreCase(qName)) {
                    mImage.numberOfViews = convertToInt(mCurrentValue.toString());
                } else if ("disabled".equalsIgnoreCase(qName)) {
                    mImage.disabled = convertToInt(mCurrentValue.toString());
                } else if ("weight".equalsIgnoreCase(qName)) {
                    mImage.weight = convertToInt(mCurrentValue.toString());
                } else if ("url".equalsIgnoreCase(qName)) {
                    mImage.url = mCurrentValue.toString();
                } else if ("cikk_title".equalsIgnoreCase(qName)) {
                    mImage.articleTitle = mCurrentValue.toString();
                } else if ("cikk_url".equalsIgnoreCase(qName)) {
                    mImage.articleUrl = mCurrentValue.toString();
                } else if ("thumbnail_url".equalsIgnoreCase(qName)) {
                    mImage.thumbnailUrl = mCurrentValue.toString();
                } else if ("extra_01_url".equalsIgnoreCase(qName)) {
                    mImage.smallUrl = mCurrentValue.toString();
                } else if ("extra_02_url".equalsIgnoreCase(qName)) {
                    mImage.normalUrl = mCurrentValue.toString();
                } else if ("large_url".equalsIgnoreCase(qName)) {
                    mImage.largeUrl = mCurrentValue.toString();
                }
            }
        }
    }
}
