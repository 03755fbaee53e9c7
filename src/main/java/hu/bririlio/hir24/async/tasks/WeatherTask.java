/*
 * Loads weather as a list of Weather entities: when the base task asks getCallable for work, this
 * returns a WeatherCallable bound to the request entity.
 */
package hu.bririlio.hir24.async.tasks;

import android.os.Handler;

import hu.bririlio.hir24.async.callable.WeatherCallable;
import hu.bririlio.hir24.entity.Weather;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class WeatherTask extends AbstractListTask<Weather> {
	public WeatherTask(Handler handler, int message) {
		super(handler, message);
	}

	@Override
	protected Callable<ArrayList<Weather>> getCallable(Entity entity) {
		return new WeatherCallable(entity);
	}
}
