/*
 * Describes a section with a title, a Url and flags, plus a checked state kept apart from its
 * content data. Sections are identified by their Url.
 */
package hu.bririlio.hir24.entity;

import hu.bririlio.hir24.net.Url;

public class Section extends Entity {
    private static final long serialVersionUID = -4488775391572614430L;

    public String title;
    public Url url;
    public boolean isStatic;
    public boolean visibleInSafeMode;

    public boolean checked;

    public Section() {
    }

    /**
     * Leaves checked untouched, so refreshing a section's data keeps whatever checked state it
     * had.
     */
    @Override
    public void updateData(final Entity entity) {
        final Section section = (Section) entity;
        
        title = section.title;
        url = section.url;
        isStatic = section.isStatic;
        visibleInSafeMode = section.visibleInSafeMode;
    }

    /**
     * Copies the content fields and the checked state as well.
     */
    public void copyData(final Section section) {
        updateData(section);
        
        checked = section.checked;
    }
    
    @Override
    public boolean equals(Object o) {
        boolean equals;

        // Equality and hashCode both come from the Url object, so two sections with equal urls
        // count as the same section.
        if (o instanceof Section) {
            equals = url.equals(((Section) o).url);
        } else {
            equals = super.equals(o);
        }

        return equals;
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }
}
