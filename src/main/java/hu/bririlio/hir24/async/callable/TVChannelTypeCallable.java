/*
 * Fetches TVChannelType items by giving the request entity to a new TVChannelTypeHandler through
 * AbstractXmlCallable, which returns an empty list if handling throws.
 */
package hu.bririlio.hir24.async.callable;

import hu.bririlio.hir24.async.tasks.AbstractTask;
import hu.bririlio.hir24.async.xml.TVChannelTypeHandler;
import hu.bririlio.hir24.async.xml.XmlHandler;
import hu.bririlio.hir24.entity.TVChannelType;

public class TVChannelTypeCallable extends AbstractXmlCallable<TVChannelType, TVChannelTypeHandler> {

    public TVChannelTypeCallable(AbstractTask.Entity entity) {
        super(entity);
    }

    @Override
    protected XmlHandler<TVChannelType> getXmlHandler() {
        return new TVChannelTypeHandler();
    }
}
