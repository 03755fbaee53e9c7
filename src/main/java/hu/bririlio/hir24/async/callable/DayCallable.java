/*
 * Fetches Day items by giving the request entity to a new DayHandler through AbstractXmlCallable,
 * which returns an empty list if handling throws.
 */
package hu.bririlio.hir24.async.callable;

import hu.bririlio.hir24.async.tasks.AbstractTask;
import hu.bririlio.hir24.async.xml.DayHandler;
import hu.bririlio.hir24.async.xml.XmlHandler;
import hu.bririlio.hir24.entity.Day;

public class DayCallable extends AbstractXmlCallable<Day, DayHandler> {

    public DayCallable(AbstractTask.Entity entity) {
        super(entity);
    }

    @Override
    protected XmlHandler<Day> getXmlHandler() {
        return new DayHandler();
    }
}
