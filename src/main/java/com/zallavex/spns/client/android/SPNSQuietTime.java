package com.zallavex.spns.client.android;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.TimeZone;

/**
 * Represents a quiet time interval for the device the app is running on.
 * <p>During this time interval the device must not display any push notifications.
 * This class is immutable, since it's not intended to be changed, there are no setters.
 * You can create a new object whenever you need one.</p>
 */
public final class SPNSQuietTime {

    @NonNull
    private final SPNSClockTime start;

    @NonNull
    private final SPNSClockTime end;

    @NonNull
    private final TimeZone zone;

    /**
     * Creates a quiet time interval object using the specified start and end times and the
     * time zone reported by the operating system.
     *
     * @param start the start time of the quiet time, specifies the beginning of the quiet time.
     * @param end   the end time of the quiet time, specifies the end of the quiet time.
     * @see java.util.TimeZone#getDefault()
     */
    public SPNSQuietTime(@Nullable SPNSClockTime start, @Nullable SPNSClockTime end) {
        // The default zone is captured now; a later change of the device zone does not affect this
        // object.
        this(start, end, TimeZone.getDefault());
    }

    /**
     * Creates a quiet time interval object using the specified start and end times and time zone.
     *
     * @param start the start time of the quiet time, specifies the beginning of the quiet time.
     * @param end   the end time of the quiet time, specifies the end of the quiet time.
     * @param zone  the time zone the start and end times relate to.
     */
    public SPNSQuietTime(@Nullable SPNSClockTime start, @Nullable SPNSClockTime end, @Nullable TimeZone zone) {
        // Despite the @Nullable annotations, any null argument, the zone included, throws
        // IllegalArgumentException rather than producing a partial object.
        if (start == null || end == null || zone == null) {
            throw new IllegalArgumentException("The arguments cannot be null");
        }
        this.start = start;
        this.end = end;
        this.zone = zone;
    }

    /**
     * @return the start time of the quiet time.
     */
    @NonNull
    public SPNSClockTime getStart() {
        return start;
    }

    /**
     * @return the end time of the quiet time.
     */
    @NonNull
    public SPNSClockTime getEnd() {
        return end;
    }

    /**
     * @return the time zone the quiet time's start and end times relate to.
     */
    @NonNull
    public TimeZone getTimeZone() {
        return zone;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // Equality compares the exact class plus start, end and zone, the same fields hashCode
        // combines. Two intervals with equal times but different zones are unequal.
        if (o == null || getClass() != o.getClass()) return false;

        SPNSQuietTime that = (SPNSQuietTime) o;

        if (!start.equals(that.start)) return false;
        if (!end.equals(that.end)) return false;
        return zone.equals(that.zone);

    }

    @Override
    public int hashCode() {
        int result = start.hashCode();
        result = 31 * result + end.hashCode();
        result = 31 * result + zone.hashCode();
        return result;
    }
}
