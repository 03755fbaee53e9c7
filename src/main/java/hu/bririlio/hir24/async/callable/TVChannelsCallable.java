/*
 * Fetches TVChannel items by giving the request entity to a new TVChannelsHandler through
 * AbstractXmlCallable, which returns an empty list if handling throws.
 */
package hu.bririlio.hir24.async.callable;

import hu.bririlio.hir24.async.tasks.AbstractTask;
import hu.bririlio.hir24.async.xml.TVChannelsHandler;
import hu.bririlio.hir24.async.xml.XmlHandler;
import hu.bririlio.hir24.entity.TVChannel;

public class TVChannelsCallable extends AbstractXmlCallable<TVChannel, TVChannelsHandler> {

    public TVChannelsCallable(AbstractTask.Entity entity) {
        super(entity);
    }

    @Override
    protected XmlHandler<TVChannel> getXmlHandler() {
        return new TVChannelsHandler();
    }
}
