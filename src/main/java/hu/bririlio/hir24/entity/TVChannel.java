package hu.bririlio.hir24.entity;

/**
 * Csatorna osztály.
 */
public class TVChannel extends Entity {
	/** Verziókövetési azonosító. */
	private static final long serialVersionUID = -7865844184689300633L;

	/** A csatorna egyedi azonosítója. */
	public int id;
	
	/** A csatorna típusazonosítója. */
	public int categoryId;

	/** A csatorna neve. */
	public String name;

	/** A csatorna logójának az URL-je. */
	public String logo;
	
	/** A Gemius TAG. */
	public String gemius;

	@Override
	public void updateData(Entity entity) {
		TVChannel channel = (TVChannel) entity;
		id = channel.id;
		categoryId = channel.categoryId;
		name = channel.name;
		logo = channel.logo;
		gemius = channel.gemius;
	}

	/**
	 * Channels are equal when their ids match, whatever the other fields hold. hashCode returns
	 * the id so the two agree when used as map keys.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result;
		if (o instanceof TVChannel) {
			TVChannel other = (TVChannel) o;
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
