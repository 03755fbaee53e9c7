/*
 * Holds one photo gallery folder with its ids, text, counts and dates and the index photo's URLs
 * in four sizes. updateData copies every field from another folder, and two folders are equal when
 * their numeric ids match.
 */
package hu.bririlio.hir24.entity;

import java.util.Date;

public class Folder extends Entity {
    private static final long serialVersionUID = 625780172082808779L;

    public int id;
    public int userId;
    public int oldGalleryId;
    public String uploadInfo;
    public int categoryId;
    public int quality;
    public String name;
    public String description;
    public String statCode;
    public String globalCaption;
    public int numberOfViews;
    public Date timestamp;
    public int indexPhotoId;
    public String url;
    public int disabled;
    public int newsId;
    public int sponsored;
    public Date lastUpdate;
    public int imageId;
    public String indexPhotoThumbnailUrl;
    public String indexPhotoSmallUrl;
    public String indexPhotoNormalUrl;
    public String indexPhotoLargeUrl;

    public Folder() {
    }

    /**
     * Returns the relative age text for the timestamp, or the empty string when the folder has no
     * timestamp, so a missing date never reaches getDateText.
     */
    public static String getDataText(Folder folder) {
        String dataText;

        if (folder.timestamp == null) {
            dataText = Entity.EMPTY_STRING;
        } else {
            dataText = getDateText(folder.timestamp.getTime());
        }

        return dataText;
    }

    @Override
    public void updateData(final Entity entity) {
        // Fields are assigned one by one, and the Date objects are shared with the source, not
        // copied.
        Folder folder = (Folder) entity;

        id = folder.id;
        userId = folder.userId;
        oldGalleryId = folder.oldGalleryId;
        uploadInfo = folder.uploadInfo;
        categoryId = folder.categoryId;
        quality = folder.quality;
        name = folder.name;
        description = folder.description;
        statCode = folder.statCode;
        globalCaption = folder.globalCaption;
        numberOfViews = folder.numberOfViews;
        timestamp = folder.timestamp;
        indexPhotoId = folder.indexPhotoId;
        url = folder.url;
        disabled = folder.disabled;
        newsId = folder.newsId;
        sponsored = folder.sponsored;
        lastUpdate = folder.lastUpdate;
        imageId = folder.imageId;

        indexPhotoThumbnailUrl = folder.indexPhotoThumbnailUrl;
        indexPhotoSmallUrl = folder.indexPhotoSmallUrl;
        indexPhotoNormalUrl = folder.indexPhotoNormalUrl;
        indexPhotoLargeUrl = folder.indexPhotoLargeUrl;
    }

    @Override
    public boolean equals(Object o) {
        boolean equals;

        // Equal ids mean equal folders, and hashCode returns the id itself so the two stay
        // consistent; any other object equals only this instance.
        if (o instanceof Folder) {
            equals = id == ((Folder) o).id;
        } else {
            equals = super.equals(o);
        }

        return equals;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
