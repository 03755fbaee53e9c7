/*
 * Holds a fuel name and its price, and entries with the same name regardless of case are equal.
 */
package hu.bririlio.hir24.entity;

public class Fuel extends Entity {
    private static final long serialVersionUID = 6979909463923601809L;

    public String name;
    public float price;

    @Override
    public void updateData(final Entity entity) {
        final Fuel fuel = (Fuel) entity;
        
        name = fuel.name;
        price = fuel.price;
    }

    @Override
    public boolean equals(Object o) {
        boolean equals;

        // Names are compared ignoring case, and hashCode applies the same rule through
        // hashIgnoreCase.
        if (o instanceof Fuel) {
            equals = name.equalsIgnoreCase(((Fuel) o).name);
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
