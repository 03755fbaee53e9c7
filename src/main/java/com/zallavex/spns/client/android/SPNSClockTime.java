package com.zallavex.spns.client.android;

import android.support.annotation.Nullable;

/**
 * Represents an absolute clock time of day.
 */
public final class SPNSClockTime {

	private final int hours;
	private final int minutes;

	/**
	 * Constructs an instance of {@code SPNSClockTime} with the specified hours and minutes.
	 *
	 * @param hours The hours must be between 0 and 23.
	 * @param minutes The minutes must be between 0 and 59.
	 */
	public SPNSClockTime(int hours, int minutes) {
		// Rejects out-of-range values, so every instance holds a valid time of day.
		if (hours < 0 || hours >= 24 || minutes < 0 || minutes >= 60) {
			throw new IllegalArgumentException("The hours must be between 0 and 23, and the minutes must be between 0 and 59");
		}
		this.hours = hours;
		this.minutes = minutes;
	}

	/**
	 * Constructs an instance of {@code SPNSClockTime} from the amount of minutes since midnight.
     *
     * @param totalMinutesSinceMidnight The minutes since midnight must be between 0 and 1439.
     */
    SPNSClockTime(int totalMinutesSinceMidnight) {
		// Example: 605 gives 10 hours and 5 minutes. Values outside 0..1439 are rejected by the
		// other constructor. 1440 gives hour 24, and -1 gives minute -1.
		this(totalMinutesSinceMidnight / 60, totalMinutesSinceMidnight % 60);
	}

	/**
	 * @return The hours of the clock time.
	 */
	public int getHours() {
		return hours;
	}

	/**
	 * @return The minutes of the clock time.
	 */
	public int getMinutes() {
		return minutes;
	}

	/**
	 * @return The number of minutes since midnight.
     */
    int getTotalMinutes() {
		return hours * 60 + minutes;
	}

	@Override
	public String toString() {
		return String.format("%02d:%02d", hours, minutes);
	}
	
	@Override
	public boolean equals(@Nullable Object obj) {
		boolean equal = false;
		if (this != obj) {
			if (obj != null && getClass() == obj.getClass()) {
				SPNSClockTime other = (SPNSClockTime) obj;
				equal = hours == other.hours && minutes == other.minutes;
			}
		} else {
			equal = true;
		}
		return equal;
	}

	@Override
	public int hashCode() {
		// Each valid time has a distinct minute total, which keeps this consistent with equals.
		return getTotalMinutes();
	}

}
