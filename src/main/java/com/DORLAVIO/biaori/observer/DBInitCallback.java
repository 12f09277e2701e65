package com.DORLAVIO.biaori.observer;

/**
 * Receives the result of a database initialisation step; result is untyped, so callers cast
 * according to type.
 */
public interface DBInitCallback {
	void onInit(DBInitObserver.DBInitType type, Object result);

}
