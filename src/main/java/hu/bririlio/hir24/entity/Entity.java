/*
 * Base for the app's serializable, cloneable data objects. Each subclass implements updateData to
 * copy the fields of another object of its own type into itself. getDateText turns a timestamp
 * into a relative age text, and hashIgnoreCase gives a hash that agrees with case-insensitive
 * equality.
 */
package hu.bririlio.hir24.entity;

import android.content.Context;
import android.util.Log;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.util.Utils;

import java.io.Serializable;
import java.util.Calendar;

public abstract class Entity implements Serializable, Cloneable {
    public static final String EMPTY_STRING = "";

    private static final long serialVersionUID = 2263403374730603692L;

    public abstract void updateData(final Entity entity);

    /**
     * Works on the absolute gap, so a future time reads like a past one. The units in Utils.TIMES,
     * in milliseconds, are tried in array order, and the first one that fits at least once picks
     * its text from Utils.TIME_TEXT; a gap of 2.5 times that unit gives 2. If no unit fits, the
     * last one is used with a count of 1.
     */
    protected static String getDateText(long date) {
        Calendar calendar = Calendar.getInstance();

        long now = calendar.getTimeInMillis();
        long dateInMillis = now - date;
        dateInMillis = Math.abs(dateInMillis);
        long rounded = 0;

        int index = 0;

        int arrayLength = Utils.TIMES.length;
        for (int si = 0; si < arrayLength; ++si) {
            double time = Utils.TIMES[si];
            double roundedLong = Math.floor(dateInMillis / time);

            rounded = (long) roundedLong;
            dateInMillis -= roundedLong * time;

            if (rounded > 0) {
                index = Utils.TIME_TEXT[si];
                break;
            } else if (si == arrayLength - 1) {
                index = Utils.TIME_TEXT[si];
                rounded = (long) Math.max(roundedLong, 1);
                break;
            }
        }

        Context context = StaticContextApplication.getAppContext();

        String dateTime = String.format(context.getString(index), rounded);
        String dateText = String.format(context.getString(R.string.dataDateText), dateTime);

        return dateText;
    }

    /**
     * Hash code that matches String.equalsIgnoreCase, for entities whose equals ignores case: each
     * code point counts in the case form that method compares.
     */
    protected static int hashIgnoreCase(String value) {
        int hash = 0;
        // Steps by code point so that a surrogate pair is hashed as one character.
        for (int i = 0; i < value.length(); i += Character.charCount(value.codePointAt(i))) {
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(value.codePointAt(i)));
        }
        return hash;
    }

    /**
     * Makes a shallow copy with Object.clone, so lists and other objects inside are shared with
     * the original; on CloneNotSupportedException it logs and returns null.
     */
    public Entity cloneEntity() {
        Entity clone;

        try {
            clone = (Entity) super.clone();
        } catch (CloneNotSupportedException ex) {
            Log.e(
                    Utils.makeTag(getClass()),
                    "This class however implements Cloneable interface is not support cloning - is it real?!",
                    ex);
            clone = null;
        }

        return clone;
    }
}
