package com.zallavex.spns.client.android;

import java.util.Set;

/**
 * Receives the tags stored for this device at the SPNS cloud service. The set passed to
 * {@link #onSuccess(Object)} is read-only.
 */
public interface SPNSTagsRetrieverListener extends SPNSListener<Set<String>> {
}
