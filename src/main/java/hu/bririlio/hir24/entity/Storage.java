package hu.bririlio.hir24.entity;

import java.util.List;
import java.util.Vector;

/**
 * Tárolja a cikkeket.
 */
public class Storage extends Entity {
	private static final long serialVersionUID = 2011531500931333359L;

	/**
	 * Tárolt cikkek.
	 */
	private Vector<Article> storedArticles;

	public Storage() {
		storedArticles = new Vector<Article>();
	}

	/**
	 * Refills this vector in place, so anyone holding it sees the new articles. Only when the list
	 * is null does this share the other storage's vector.
	 */
	@Override
	public void updateData(Entity other) {
		Storage stor = (Storage) other;
		if (this.storedArticles == null) {
			this.storedArticles = stor.storedArticles;
		} else {
			this.storedArticles.clear();
			this.storedArticles.addAll(stor.storedArticles);
		}
	}

	/**
	 * Hozzáadja az argumentumként megadott cikk listát a tárolt cikk listához.
	 * 
	 * @param list
	 *            Az hozzáadandó cikkeket tartalmazó lista.
	 */
	public void addAll(List<Article> list) {
		storedArticles.addAll(list);
	}

	/**
	 * Másolja a tárolt cikkeket az argumentumként megadott listához.
	 * 
	 * @param list
	 *            Az a lista, amibe a tárolt cikkek kerülnek.
	 */
	public void addAllInto(List<Article> list) {
		list.addAll(storedArticles);
	}
}
