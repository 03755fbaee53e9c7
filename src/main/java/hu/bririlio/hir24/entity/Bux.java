/*
 * Holds a named stock entry with a price and an end price, and two entries are the same when their
 * names match regardless of case.
 */
package hu.bririlio.hir24.entity;

public class Bux extends Entity {
    private static final long serialVersionUID = -6149839037425063744L;

    public String name;
    public float price;
    public float endPrice;

    public Bux() {
        super();
    }

    @Override
    public void updateData(final Entity entity) {
        final Bux bux = (Bux) entity;
        
        name = bux.name;
        price = bux.price;
        endPrice = bux.endPrice;
    }

    @Override
    public boolean equals(Object o) {
        boolean equals;

        // Names are compared ignoring case and hashed the same way, and a non-Bux object equals
        // only this instance.
        if (o instanceof Bux) {
            equals = name.equalsIgnoreCase(((Bux) o).name);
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
