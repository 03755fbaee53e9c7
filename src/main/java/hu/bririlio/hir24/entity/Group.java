/*
 * Holds a named group with a date, identified by name regardless of case.
 */
package hu.bririlio.hir24.entity;

import java.util.Date;

public class Group extends Entity {
    private static final long serialVersionUID = 5737802075180697882L;

    public String name;
    public Date date;

    public Group() {
    }
    
    @Override
    public void updateData(final Entity entity) {
        // Copies both fields, and the Date object is shared with the source.
        Group group = (Group) entity;

        name = group.name;
        date = group.date;
    }
    
    @Override
    public boolean equals(Object o) {
        boolean equals;

        // Equality ignores the case of the name and hashCode matches it, while other objects equal
        // only this instance.
        if (o instanceof Group) {
            equals = name.equalsIgnoreCase(((Group) o).name);
        } else {
            equals = super.equals(o);
        }

        return equals;
    }

    @Override
    public int hashCode() {
        return hashIgnoreCase(name);
    }
}
