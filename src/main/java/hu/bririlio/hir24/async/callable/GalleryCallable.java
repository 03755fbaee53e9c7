/*
 * Fetches gallery Image items by giving the request entity to a new GalleryHandler through
 * AbstractXmlCallable, which returns an empty list if handling throws.
 */
package hu.bririlio.hir24.async.callable;

import hu.bririlio.hir24.async.tasks.AbstractTask;
import hu.bririlio.hir24.async.xml.GalleryHandler;
import hu.bririlio.hir24.async.xml.XmlHandler;
import hu.bririlio.hir24.entity.Image;

public class GalleryCallable extends AbstractXmlCallable<Image, GalleryHandler> {

    public GalleryCallable(AbstractTask.Entity entity) {
        super(entity);
    }

    @Override
    protected XmlHandler<Image> getXmlHandler() {
        return new GalleryHandler();
    }
}
