/*
 * Holds one gallery image with its metadata and URLs for four sizes, and picks which size to load
 * from the memory class that Utils reports. Two images are equal when their numeric ids match.
 */
package hu.bririlio.hir24.entity;

import hu.bririlio.hir24.util.Utils;

public class Image extends Entity {
    private static final long serialVersionUID = 1443341854752847373L;

    public int id;
    public int galleryId;
    public String galleryName;
    public String name;
    public String caption;
    public String author;
    public int numberOfViews;
    public int disabled;
    public int weight;
    public String url;
    public String articleTitle;
    public String articleUrl;
    public String thumbnailUrl;
    public String smallUrl;
    public String normalUrl;
    public String largeUrl;

    public Image() {
    }

    /**
     * Only the url is set, so id stays 0 and any two images built this way are equal by id.
     */
    public Image(String url) {
        this.url = url;
    }

    @Override
    public void updateData(final Entity entity) {
        Image image = (Image) entity;

        id = image.id;
        galleryId = image.galleryId;
        galleryName = image.galleryName;
        name = image.name;
        caption = image.caption;
        author = image.author;
        numberOfViews = image.numberOfViews;
        disabled = image.disabled;
        weight = image.weight;
        url = image.url;
        articleTitle = image.articleTitle;
        articleUrl = image.articleUrl;

        thumbnailUrl = image.thumbnailUrl;
        smallUrl = image.smallUrl;
        normalUrl = image.normalUrl;
        largeUrl = image.largeUrl;
    }

    @Override
    public boolean equals(Object o) {
        boolean equals;

        // Compares only the numeric id, and hashCode returns that same id.
        if (o instanceof Image) {
            equals = id == ((Image) o).id;
        } else {
            equals = super.equals(o);
        }

        return equals;
    }

    @Override
    public int hashCode() {
        return id;
    }

    /**
     * Below 32 the small URL is used, from 32 to 63 the normal one and from 64 up the large one,
     * so a value of 48 gives normalUrl. The thumbnail URL is never chosen, and the result is null
     * if the chosen size was not set.
     */
    public String getImageUrl() {
        int memoryClass = Utils.getMemoryClass();

        String dataUrl;
        if (memoryClass < 32) {
            dataUrl = smallUrl;
        } else if (memoryClass < 64) {
            dataUrl = normalUrl;
        } else {
            dataUrl = largeUrl;
        }

        return dataUrl;
    }
}
