package com.zallavex.spns.client.android;

import android.content.Context;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * This factory class maintains a weak hash map between application contexts and engine objects. The engine objects are only
 * referenced weakly. If there is no live engine object for a certain context, a new engine is created and stored into the hash map
 * for future use.
 */
final class SPNSEngineFactory {
	
	/**
	 * Values are weak references as well as keys. Each engine holds its context strongly, so a
	 * strong value would keep its own key from ever being collected.
	 */
	@NonNull
	private final WeakHashMap<Context, WeakReference<SPNSEngine>> map = new WeakHashMap<>();

	/**
	 * Gets the singleton instance.
	 *
	 * @return The singleton instance.
	 */
	@NonNull
	static SPNSEngineFactory getInstance() {
		// The holder class is initialized on first use, which gives lazy, thread-safe creation
		// without locking.
		return SingletonHolder.INSTANCE;
	}
	
	/**
	 * Returns the engine for the application context of the given context, creating it if there is none yet.
	 *
	 * @param applicationContext
	 * 		The context object to use to ensure valid access to platform resources.
	 * @return The engine instance. If no engine exists yet for the given context, a newly initialized instance is returned,
	 * 		otherwise the previously initialized instance is returned.
	 * @throws SPNSConfigurationException
	 * 		If the configuration is invalid.
	 */
	@NonNull
	synchronized SPNSEngine getEngine(@NonNull Context applicationContext) throws SPNSConfigurationException {
		// Normalizes to the application context, so every component of one app maps to one engine.
		applicationContext = applicationContext.getApplicationContext();
		// Create the engine only when needed. Use the existing engine wherever possible.
		WeakReference<SPNSEngine> ref = map.get(applicationContext);
		SPNSEngine engine;
        if (ref != null) {
            engine = ref.get();
            if (engine != null) {
                return engine;
            }
        }
		// A collected engine is replaced by a new one with its own executor. Synchronization
		// ensures two threads never create two engines for the same context.
		engine = new SPNSEngine(applicationContext);
		ref = new WeakReference<>(engine);
        map.put(applicationContext, ref);
		return engine;
	}
	
	private SPNSEngineFactory() {
		
	}
	
	private static class SingletonHolder {
		
		static final SPNSEngineFactory INSTANCE = new SPNSEngineFactory();
		
	}
	
}
