/*
 * Ordered collection of entities that a view model exposes for counting, insertion and lookup by
 * position.
 */
package hu.bririlio.hir24.model;

import hu.bririlio.hir24.entity.Entity;

import java.util.List;

public interface IViewModel<E extends Entity> {
	int getCount();
	
	void addAll(List<E> entities);
	
	void addAll(int index, List<E> entities);
	
	boolean contains(E entity);
	
	int indexOf(E entity);
	
	E getItemAt(int position);
}
