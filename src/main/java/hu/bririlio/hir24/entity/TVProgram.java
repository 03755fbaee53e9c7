package hu.bririlio.hir24.entity;

import java.util.Date;

/**
 * Műsoradat osztály.
 */
public class TVProgram extends Entity {
	private static final long serialVersionUID = -7216725341018512410L;
	
	/** A műsor egyedi azonosítója. */
	public int id;

	/** A műsort sugárzó csatorna azonosítója. */
	public int channelId;

	/** A műsort sugárzó csatorna neve. */
	public String channelName;

	/** A csatornalogó URL-je. */
	public String channelLogo;

	/** A műsor adásdátuma. */
	public String showDate;

	/** A műsor adásideje. */
	public String showTime;

	/** A műsor címe. */
	public String title;

	/** A műsor műfaja. */
	public String genre;

	/** A műsor évada. */
	public String season;

	/** A műsor epizódja. */
	public String episode;

	/** A műsor teljes leírása. */
	public String description;

	/** A műsor rövid leírása. */
	public String shortDesc;

	/** A műsor hossza, időtartama. */
	public String length;

	/** A műsorhoz tartozó kép URL-je. */
	public String image;
	
	/** Az RFC formátumú dátum. */
	public Date rfcdate;

	/**
	 * Overwrites every field with the other program's values, sharing its String and Date objects
	 * rather than copying them.
	 */
	@Override
	public void updateData(Entity entity) {
		TVProgram program = (TVProgram) entity;
		id = program.id;
		channelId = program.channelId;
		channelName = program.channelName;
		channelLogo = program.channelLogo;
		showDate = program.showDate;
		showTime = program.showTime;
		title = program.title;
		genre = program.genre;
		season = program.season;
		episode = program.episode;
		description = program.description;
		shortDesc = program.shortDesc;
		length = program.length;
		image = program.image;
		rfcdate = program.rfcdate;
	}

	/**
	 * Programs are equal by id alone, so two entries with one id but different channels or times
	 * count as one in lists and maps. hashCode returns the id to match.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result;
		if (o instanceof TVProgram) {
			TVProgram other = (TVProgram) o;
			result = id == other.id;
		} else {
			result = super.equals(o);
		}
		return result;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
