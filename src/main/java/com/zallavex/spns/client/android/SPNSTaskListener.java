package com.zallavex.spns.client.android;

/**
 * Receives the outcome of a ping or of a committed registration change. For a ping, and for a
 * commit that synchronized with the SPNS cloud service, the result is the Google Cloud Messaging
 * registration ID.
 */
@SuppressWarnings("rawtypes")
public interface SPNSTaskListener extends SPNSListener {
}
