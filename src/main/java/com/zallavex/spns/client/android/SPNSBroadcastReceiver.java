package com.zallavex.spns.client.android;

/**
 * Concrete broadcast receiver of the push client, with all behaviour inherited from {@link SPNSBaseBroadcastReceiver}.
 */
public final class SPNSBroadcastReceiver extends SPNSBaseBroadcastReceiver {

}
