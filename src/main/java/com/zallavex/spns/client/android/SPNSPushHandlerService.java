package com.zallavex.spns.client.android;

/**
 * Concrete service that processes the push messages handed over by {@link SPNSBroadcastReceiver}, with all behaviour
 * inherited from {@link SPNSNotificationProcessingService}. It has to be declared in the manifest.
 */
public final class SPNSPushHandlerService extends SPNSNotificationProcessingService {

}
