/*
 * Fetches TVProgram items by giving the request entity to a new TVMoviesHandler through
 * AbstractXmlCallable, which returns an empty list if handling throws.
 */
package hu.bririlio.hir24.async.callable;

import hu.bririlio.hir24.async.tasks.AbstractTask;
import hu.bririlio.hir24.async.xml.TVMoviesHandler;
import hu.bririlio.hir24.async.xml.XmlHandler;
import hu.bririlio.hir24.entity.TVProgram;

public class TVMoviesCallable extends AbstractXmlCallable<TVProgram, TVMoviesHandler> {

    public TVMoviesCallable(AbstractTask.Entity entity) {
        super(entity);
    }

    @Override
    protected XmlHandler<TVProgram> getXmlHandler() {
        return new TVMoviesHandler();
    }
}
