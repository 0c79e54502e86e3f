/*
 * Receives the actions an Observable sends, with or without the action's data object.
 */
package com.solmelin.trackers;

/**
 * A tracker that hears the SDK's actions from an Observable.
 */
public interface Observer {

	void update(Observable.Action action);

	void update(Observable.Action action, Object buildData);
}
