/*
 * Keeps a list of trackers and hands each action to all of them. Adding is locked, and notifying
 * loops over a copy taken under the same lock. Callbacks therefore run without the lock held, and
 * an observer added during a notification is reached only from the next one. The nested builders
 * carry each action's data and travel as the Object argument.
 */
package com.solmelin.trackers;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each SDK action to every tracker added: plain actions to update(action), actions with data
 * to update(action, data).
 */
public class Observable {

	public enum Action {
		TRACKER_APPLICATION_START,
		TRACKER_LOGIN_COMPLETE,
		TRACKER_RESUME,
		TRACKER_PAUSE,
		TRACKER_LEVEL,
		TRACKER_BUY,
		TRACKER_CUSTOM,
		TRACKER_EVENT
	}

	private final List<Observer> mObservers = new ArrayList<Observer>();

	public synchronized void addObserver(Observer observer) {
		// Nulls and observers already present (by equals) are skipped, so each observer hears each
		// action once.
		if (observer != null && !mObservers.contains(observer)) mObservers.add(observer);
	}

	public void notifyObservers(Action action) {
		for (Observer observer : observers()) {
			observer.update(action);
		}
	}

	/**
	 * Observers must cast buildData themselves; which builder type arrives depends on the action.
	 */
	public void notifyObservers(Action action, Object buildData) {
		for (Observer observer : observers()) {
			observer.update(action, buildData);
		}
	}

	private synchronized List<Observer> observers() {
		return new ArrayList<Observer>(mObservers);
	}

	/** The level reached (TRACKER_LEVEL). */
	public static class TrackerLevelBuilder {
		private final int mLevel;

		public TrackerLevelBuilder(int level) {
			mLevel = level;
		}

		public int getLevel() {
			return mLevel;
		}
	}

	/** A purchase (TRACKER_BUY): the product, its price as a number in text, and its currency. */
	public static class TrackerBuyBuilder {
		private final String mProductid;
		/**
		 * The price is kept as text; any conversion to a number happens in each observer.
		 */
		private final String mPrice;
		private final String mCurrency;

		public TrackerBuyBuilder(String productid, String price, String currency) {
			mProductid = productid;
			mPrice = price;
			mCurrency = currency;
		}

		public String getProductid() {
			return mProductid;
		}

		public String getPrice() {
			return mPrice;
		}

		public String getCurrency() {
			return mCurrency;
		}
	}

	/** An event (TRACKER_EVENT): its code and an optional body. */
	public static class TrackerEventBuilder {
		private final String mCode;
		private final String mBody;

		public TrackerEventBuilder(String code, String body) {
			mCode = code;
			mBody = body;
		}

		public String getCode() {
			return mCode;
		}

		public String getBody() {
			return mBody;
		}
	}
}
