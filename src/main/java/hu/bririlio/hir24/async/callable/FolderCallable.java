/*
 * Fetches Folder items by giving the request entity to a new FolderHandler through
 * AbstractXmlCallable, which returns an empty list if handling throws.
 */
package hu.bririlio.hir24.async.callable;

import hu.bririlio.hir24.async.tasks.AbstractTask;
import hu.bririlio.hir24.async.xml.FolderHandler;
import hu.bririlio.hir24.async.xml.XmlHandler;
import hu.bririlio.hir24.entity.Folder;

public class FolderCallable extends AbstractXmlCallable<Folder, FolderHandler> {

    public FolderCallable(AbstractTask.Entity entity) {
        super(entity);
    }

    @Override
    protected XmlHandler<Folder> getXmlHandler() {
        return new FolderHandler();
    }
}
