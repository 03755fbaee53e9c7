package hu.bririlio.hir24.async.callable;

import hu.bririlio.hir24.async.tasks.AbstractTask;
import hu.bririlio.hir24.entity.Entity;

import java.util.ArrayList;

/**
 * An abstract class for list based callables.
 */
public abstract class AbstractListCallable<E extends Entity> extends AbstractCallable<ArrayList<E>> {
    
    /** The results parsed from the content. */
    protected ArrayList<E> mResults;

    /**
     * There is one list per instance. Subclasses append to it, so rerunning the same instance
     * keeps earlier results.
     */
    public AbstractListCallable(AbstractTask.Entity entity) {
        super(entity);
        mResults = new ArrayList<E>();
    }
}
