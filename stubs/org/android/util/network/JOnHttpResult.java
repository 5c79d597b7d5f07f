package org.android.util.network;

/**
 * Stand-in for the outside network library: receives the reply on the main thread.
 */
public interface JOnHttpResult {
	void reply(JHttpReply reply);
}
