/*
 * Receives an event type with an untyped result when initialization reports back.
 */
package com.DORLAVIO.biaori.observer;

import app.download.ObserverManager;

public interface DBInitCallback {
	void onInit(ObserverManager.EventType type, Object result);

}
