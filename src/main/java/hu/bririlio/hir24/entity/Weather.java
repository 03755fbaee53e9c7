/*
 * Weather of one city on one date; two Weather objects are equal when both title and date match,
 * and updateData copies every field from another instance.
 */
package hu.bririlio.hir24.entity;

import java.util.Date;

public class Weather extends Entity {
	private static final long serialVersionUID = 2396467527636328437L;

	/** A város neve. */
	public String title;
	
	/** Az aktuális hőmérséklet. */
	public float temperature = Float.NaN;
	
	/** Reggeli hőmérséklet. */
	public int temperatureMorning;
	
	/** Délutáni hőmérséklet. */
	public int temperatureAfternoon;
	
	/** Az időjárási esemény leírása. */
	public String weatherDescription;
	
	/** Az időjárási esemény ikonja. */
	public String weatherIcon;
	
	/** Az időjárás dátuma. */
	public Date date;
	
	@Override
	public void updateData(Entity other) {
		Weather wthr = (Weather) other;
		this.title = wthr.title;
		this.weatherDescription = wthr.weatherDescription;
		this.weatherIcon = wthr.weatherIcon;
		this.temperatureMorning = wthr.temperatureMorning;
		this.temperatureAfternoon = wthr.temperatureAfternoon;
		this.date = wthr.date;
		
		// Ismert hőmérsékletet nem ír felül ismeretlennel.
		if (Float.isNaN(this.temperature) || !Float.isNaN(wthr.temperature)) {
			// Temperature is NaN while unknown, so updating 21.5 with NaN keeps 21.5, while
			// updating NaN with 18 gives 18 and 21.5 with 18 also gives 18.
			this.temperature = wthr.temperature;
		}
	}

	@Override
	public boolean equals(Object o) {
		boolean result;
		if (o instanceof Weather) {
			Weather other = (Weather) o;
			// Throws NullPointerException when this title or date is null.
			boolean sameCity = this.title.equals(other.title);
			boolean sameDate = this.date.equals(other.date);
			result = sameCity && sameDate;
		} else {
			result = super.equals(o);
		}
		return result;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
