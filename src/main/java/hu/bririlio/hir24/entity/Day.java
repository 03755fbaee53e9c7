/*
 * Holds the sunrise and sunset times for one day of a month, with separate winter and summer
 * values.
 */
package hu.bririlio.hir24.entity;

import java.util.Date;

public class Day extends Entity {
    private static final long serialVersionUID = 3364762406209189999L;

    public int monthId;
    public int dayId;
    public Date winterSunUp;
    public Date winterSunDown;
    public Date summerSunUp;
    public Date summerSunDown;

    public Day() {
    }

    @Override
    public void updateData(final Entity entity) {
        // Copies the Date references, so both objects share the same Date instances; Day keeps
        // Object identity for equality.
        Day day = (Day) entity;

        this.monthId = day.monthId;
        this.dayId = day.dayId;
        this.winterSunUp = day.winterSunUp;
        this.winterSunDown = day.winterSunDown;
        this.summerSunUp = day.summerSunUp;
        this.summerSunDown = day.summerSunDown;
    }
}
