/*
 * Holds the four image URLs used for an article's picture.
 */
package hu.bririlio.hir24.entity;

public class Picture extends Entity {
    private static final long serialVersionUID = 1470201555676601410L;

    public String articleImage;
    public String columnImage;
    public String focusImage;
    public String mobileImage;

    public Picture() {
    }

    @Override
    public void updateData(final Entity entity) {
        // Copies all four URLs, which is how Article refreshes a Picture it already holds.
        Picture picture = (Picture) entity;

        articleImage = picture.articleImage;
        columnImage = picture.columnImage;
        focusImage = picture.focusImage;
        mobileImage = picture.mobileImage;
    }
}
