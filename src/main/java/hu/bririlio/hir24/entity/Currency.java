/*
 * Holds a named exchange rate with its last price and a currency field, identified by name
 * regardless of case.
 */
package hu.bririlio.hir24.entity;

public class Currency extends Entity {
    private static final long serialVersionUID = -8267922793296190345L;

    public String name;
    public float lastPrice;
    public String currency;

    public Currency() {
        super();
    }

    @Override
    public void updateData(final Entity entity) {
        final Currency currency = (Currency) entity;
        
        name = currency.name;
        lastPrice = currency.lastPrice;
        // The parameter has the same name as this field, so this. is needed to assign the field.
        this.currency = currency.currency;
    }

    @Override
    public boolean equals(Object o) {
        boolean equals;

        // Names that match ignoring case make two entries equal, and hashCode uses the same rule.
        if (o instanceof Currency) {
            equals = name.equalsIgnoreCase(((Currency) o).name);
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
