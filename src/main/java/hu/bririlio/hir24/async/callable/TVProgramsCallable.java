/*
 * Lets the shared XML callable base parse a TV program list response by giving it a new
 * TVProgramsHandler whenever it asks; it keeps no state beyond the task entity.
 */
package hu.bririlio.hir24.async.callable;

import hu.bririlio.hir24.async.tasks.AbstractTask;
import hu.bririlio.hir24.async.xml.TVProgramsHandler;
import hu.bririlio.hir24.async.xml.XmlHandler;
import hu.bririlio.hir24.entity.TVProgram;

public class TVProgramsCallable extends AbstractXmlCallable<TVProgram, TVProgramsHandler> {
	public TVProgramsCallable(AbstractTask.Entity entity) {
		super(entity);
	}

	@Override
	protected XmlHandler<TVProgram> getXmlHandler() {
		return new TVProgramsHandler();
	}
}
