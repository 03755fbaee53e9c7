/*
 * Channel type whose equality is its name with case ignored, while the id plays no part; hashCode
 * hashes the name the same case-blind way so equal types share a hash.
 */
package hu.bririlio.hir24.entity;

public class TVChannelType extends Entity {

	private static final long serialVersionUID = 5926614694095555299L;
	
	public int id;
	public String name;

	@Override
	public void updateData(Entity entity) {
		TVChannelType type = (TVChannelType) entity;
		id = type.id;
		name = type.name;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result;
		if (o instanceof TVChannelType) {
			TVChannelType other = (TVChannelType) o;
			// Throws NullPointerException when this name is null.
			result = name.equalsIgnoreCase(other.name);
		}
		else {
			result = super.equals(o);
		}
		return result;
	}
	
	@Override
	public int hashCode() {
		return hashIgnoreCase(name);
	}

}
