/*
 * Keeps one shared list of observers. addObserver appends and allows duplicates, so an observer
 * added twice is told twice. notifyObservers calls each observer in the order added, on the
 * calling thread.
 */
package app.download;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered observers that a background job (the database load) has finished.
 */
public class ObserverManager {

	public interface Observer {
		void notifyObserver(EventType key, Object data);
	}

	public enum EventType {
		ALL,
	}

	private static final ObserverManager instance = new ObserverManager();

	private final List<Observer> observers = new ArrayList<Observer>();

	public static ObserverManager getInstance() {
		return instance;
	}

	public void addObserver(Observer observer) {
		observers.add(observer);
	}

	public void notifyObservers(EventType key, Object data) {
		for (Observer observer : observers) {
			observer.notifyObserver(key, data);
		}
	}
}
