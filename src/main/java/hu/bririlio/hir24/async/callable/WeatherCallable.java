/*
 * Lets the shared XML callable base parse a weather response by giving it a new WeatherHandler
 * whenever it asks; only the task entity is passed through to the base.
 */
package hu.bririlio.hir24.async.callable;

import hu.bririlio.hir24.async.tasks.AbstractTask;
import hu.bririlio.hir24.async.xml.WeatherHandler;
import hu.bririlio.hir24.async.xml.XmlHandler;
import hu.bririlio.hir24.entity.Weather;

public class WeatherCallable extends AbstractXmlCallable<Weather, WeatherHandler> {
	public WeatherCallable(AbstractTask.Entity entity) {
		super(entity);
	}

	@Override
	protected XmlHandler<Weather> getXmlHandler() {
		return new WeatherHandler();
	}
}
