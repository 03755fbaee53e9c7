/*
 * Parses a TV program info XML response through the shared XML callable base, passing the parse to
 * a handler built around the program given to the constructor.
 */
package hu.bririlio.hir24.async.callable;

import hu.bririlio.hir24.async.tasks.AbstractTask;
import hu.bririlio.hir24.async.xml.TVProgramInfoHandler;
import hu.bririlio.hir24.async.xml.XmlHandler;
import hu.bririlio.hir24.entity.TVProgram;

public class TVProgramInfoCallable extends AbstractXmlCallable<TVProgram, TVProgramInfoHandler> {
	private final TVProgram mTVProgram;

	public TVProgramInfoCallable(AbstractTask.Entity entity, TVProgram tvProgram) {
		super(entity);
		mTVProgram = tvProgram;
	}

	@Override
	protected XmlHandler<TVProgram> getXmlHandler() {
		// A new handler is created on each call, and each one wraps the same stored program
		// instance.
		return new TVProgramInfoHandler(mTVProgram);
	}
}
