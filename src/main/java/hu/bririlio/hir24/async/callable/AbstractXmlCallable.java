package hu.bririlio.hir24.async.callable;

import hu.bririlio.hir24.async.tasks.AbstractTask;
import hu.bririlio.hir24.async.xml.XmlHandler;
import hu.bririlio.hir24.entity.Entity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * @param <E>
 *            The entity's type.
 * @param <H>
 *            The Xml Handler's type.
 */
public abstract class AbstractXmlCallable<E extends Entity, H extends XmlHandler<E>> implements Callable<ArrayList<E>> {
    private AbstractTask.Entity mEntity;
    
    public AbstractXmlCallable(AbstractTask.Entity entity) {
        mEntity = entity;
    }

    /**
     * A fresh handler parses the feed on every call. Any exception, network or parsing, yields an
     * empty list, so callers cannot tell a failure from an empty feed.
     */
    @Override
    public ArrayList<E> call() throws Exception {
        ArrayList<E> list;
        try {
            XmlHandler<E> handler = getXmlHandler();
            list = handler.handleFeed(mEntity);
        } catch (Exception ex) {
            list = new ArrayList<E>();
        }
        return list;
    }

    /**
     * This method returns the current instance of the corresponding xml handler class. It is needed
     * in order to parse the corresponding feed.
     * 
     * @return The instance of the Xml Handler.
     */
    protected abstract XmlHandler<E> getXmlHandler();
}
