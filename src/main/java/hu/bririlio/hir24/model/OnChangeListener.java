package hu.bririlio.hir24.model;

/**
 * Gyűjtemény változásának kezelője.
 * 
 * @param <T>
 *            A változás paraméterének típusa
 */
public interface OnChangeListener<T> {

	/**
	 * A gyűjtemény megváltozásakor hívódik meg.
	 * 
	 * @param type
	 *            a változás paramétere
	 */
	void onCollectionChanged(T type);
}
