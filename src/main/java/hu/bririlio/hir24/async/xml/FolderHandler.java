package hu.bririlio.hir24.async.xml;

import hu.bririlio.hir24.entity.Folder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Builds one Folder per "gallery" element.
 */
public class FolderHandler extends XmlHandler<Folder> {

    private Folder mFolder;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // The start tag is matched on qName, while endElement matches on localName.
        if ("gallery".equalsIgnoreCase(qName)) {
            mFolder = new Folder();
        } else {
            // The text buffer is reset at every element other than "gallery", so each field sees
            // only its own text.
            mCurrentValue.delete(0, mCurrentValue.length());
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Fields that close before the first "gallery" opens are dropped.
        if (mFolder != null) {
            if ("gallery".equalsIgnoreCase(localName)) {
                // The folder is added when "gallery" closes, but mFolder is not reset. Fields that
                // close after this still write into the folder already in mResult.
                mResult.add(mFolder);
            } else if ("id".equalsIgnoreCase(localName)) {
                mFolder.id = convertToInt(mCurrentValue.toString());
            } else if ("userid".equalsIgnoreCase(localName)) {
                mFolder.userId = convertToInt(mCurrentValue.toString());
            } else if ("oldgalleryid".equalsIgnoreCase(localName)) {
                mFolder.oldGalleryId = convertToInt(mCurrentValue.toString());
            } else if ("uploadinfo".equalsIgnoreCase(localName)) {
                mFolder.uploadInfo = mCurrentValue.toString();
            } else if ("categoryid".equalsIgnoreCase(localName)) {
                mFolder.categoryId = convertToInt(mCurrentValue.toString());
            } else if ("quality".equalsIgnoreCase(localName)) {
                mFolder.quality = convertToInt(mCurrentValue.toString());
            } else if ("name".equalsIgnoreCase(localName)) {
                mFolder.name = mCurrentValue.toString();
            } else if ("description".equalsIgnoreCase(localName)) {
                mFolder.description = mCurrentValue.toString();
            } else if ("statcode".equalsIgnoreCase(localName)) {
                mFolder.statCode = mCurrentValue.toString();
            } else if ("globalcaption".equalsIgnoreCase(localName)) {
                mFolder.globalCaption = mCurrentValue.toString();
            } else if ("numberofviews".equalsIgnoreCase(localName)) {
                mFolder.numberOfViews = convertToInt(mCurrentValue.toString());
            } else if ("timestamp".equalsIgnoreCase(localName)) {
                mFolder.timestamp = convertToDate(mCurrentValue.toString());
            } else if ("indexphotoid".equalsIgnoreCase(localName)) {
                mFolder.indexPhotoId = convertToInt(mCurrentValue.toString());
            } else if ("url".equalsIgnoreCase(localName)) {
                mFolder.url = mCurrentValue.toString();
            } else if ("disabled".equalsIgnoreCase(localName)) {
                mFolder.disabled = convertToInt(mCurrentValue.toString());
            } else if ("newsid".equalsIgnoreCase(localName)) {
                mFolder.newsId = convertToInt(mCurrentValue.toString());
            } else if ("sponsored".equalsIgnoreCase(localName)) {
                mFolder.sponsored = convertToInt(mCurrentValue.toString());
            } else if ("lastupdate".equalsIgnoreCase(localName)) {
                mFolder.lastUpdate = convertToDate(mCurrentValue.toString());
            } else if ("imageid".equalsIgnoreCase(localName)) {
                mFolder.imageId = convertToInt(mCurrentValue.toString());
            } else if ("indexphoto_thumbnail_url".equalsIgnoreCase(localName)) {
                mFolder.indexPhotoThumbnailUrl = mCurrentValue.toString();
            } else if ("indexphoto_extra_01_url".equalsIgnoreCase(localName)) {
                mFolder.indexPhotoSmallUrl = mCurrentValue.toString();
            } else if ("indexphoto_extra_02_url".equalsIgnoreCase(localName)) {
                mFolder.indexPhotoNormalUrl = mCurrentValue.toString();
            } else if ("indexphoto_large_url".equalsIgnoreCase(localName)) {
                mFolder.indexPhotoLargeUrl = mCurrentValue.toString();
            }
        }
    }
}
