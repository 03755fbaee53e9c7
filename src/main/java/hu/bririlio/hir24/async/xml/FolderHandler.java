/*
 * Builds one Folder object for each gallery element in a gallery listing feed. A gallery start tag
 * creates a fresh Folder and every other start tag clears the shared text buffer. Each recognised
 * end tag then copies the buffered text into the matching field, and numeric and timestamp fields
 * go through the inherited helpers. The Folder joins the result list when its gallery element
 * closes.
 */
package hu.bririlio.hir24.async.xml;

import hu.bririlio.hir24.entity.Folder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FolderHandler extends XmlHandler<Folder> {

    /**
     * Folder being filled; it keeps pointing at the last added folder until the next gallery
     * start, so any field tags that appear between two gallery elements write into a folder that
     * is already in the result list.
     */
    private Folder mFolder;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // The gallery start leaves the buffer alone; each field's own start tag resets it instead.
        if ("gallery".equalsIgnoreCase(qName)) {
            mFolder = new Folder();
        } else {
            mCurrentValue.delete(0, mCurrentValue.length());
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // End tags before the first gallery start are ignored because no Folder exists yet.
        if (mFolder != null) {
            if ("gallery".equalsIgnoreCase(qName)) {
                mResult.add(mFolder);
            } else if ("id".equalsIgnoreCase(qName)) {
                mFolder.id = convertToInt(mCurrentValue.toString());
            } else if ("userid".equalsIgnoreCase(qName)) {
                mFolder.userId = convertToInt(mCurrentValue.toString());
            } else if ("oldgalleryid".equalsIgnoreCase(qName)) {
                mFolder.oldGalleryId = convertToInt(mCurrentValue.toString());
            } else if ("uploadinfo".equalsIgnoreCase(qName)) {
                // Text fields such as this one store the buffer text as it is, with no conversion.
                mFolder.uploadInfo = mCurrentValue.toString();
            } else if ("categoryid".equalsIgnoreCase(qName)) {
                mFolder.categoryId = convertToInt(mCurrentValue.toString());
            } else if ("quality".equalsIgnoreCase(qName)) {
                mFolder.quality = convertToInt(mCurrentValue.toString());
            } else if ("name".equalsIgnoreCase(qName)) {
                mFolder.name = mCurrentValue.toString();
            } else if ("description".equalsIgnoreCase(qName)) {
                mFolder.description = mCurrentValue.toString();
            } else if ("statcode".equalsIgnoreCase(qName)) {
                mFolder.statCode = mCurrentValue.toString();
            } else if ("globalcaption".equalsIgnoreCase(qName)) {
                mFolder.globalCaption = mCurrentValue.toString();
            } else if ("numberofviews".equalsIgnoreCase(qName)) {
                mFolder.numberOfViews = convertToInt(mCurrentValue.toString());
            } else if ("timestamp".equalsIgnoreCase(qName)) {
                // timestamp and lastupdate use the base class convertToDate, because this class
                // does not override it.
                mFolder.timestamp = convertToDate(mCurrentValue.toString());
            } else if ("indexphotoid".equalsIgnoreCase(qName)) {
                mFolder.indexPhotoId = convertToInt(mCurrentValue.toString());
            } else if ("url".equalsIgnoreCase(qName)) {
                mFolder.url = mCurrentValue.toString();
            } else if ("disabled".equalsIgnoreCase(qName)) {
                mFolder.disabled = convertToInt(mCurrentValue.toString());
            } else if ("newsid".equalsIgnoreCase(qName)) {
                mFolder.newsId = convertToInt(mCurrentValue.toString());
            } else if ("sponsored".equalsIgnoreCase(qName)) {
                mFolder.sponsored = convertToInt(mCurrentValue.toString());
            } else if ("lastupdate".equalsIgnoreCase(qName)) {
                mFolder.lastUpdate = convertToDate(mCurrentValue.toString());
            } else if ("imageid".equalsIgnoreCase(qName)) {
                mFolder.imageId = convertToInt(mCurrentValue.toString());
            } else if ("indexphoto_thumbnail_url".equalsIgnoreCase(qName)) {
                mFolder.indexPhotoThumbnailUrl = mCurrentValue.toString();
            } else if ("indexphoto_extra_01_url".equalsIgnoreCase(qName)) {
                // The two extra index photo URLs map to sizes: extra_01 to small and extra_02 to
                // normal.
                mFolder.indexPhotoSmallUrl = mCurrentValue.toString();
            } else if ("indexphoto_extra_02_url".equalsIgnoreCase(qName)) {
                mFolder.indexPhotoNormalUrl = mCurrentValue.toString();
            } else if ("indexphoto_large_url".equalsIgnoreCase(qName)) {
                mFolder.indexPhotoLargeUrl = mCurrentValue.toString();
            }
        }
    }
}
