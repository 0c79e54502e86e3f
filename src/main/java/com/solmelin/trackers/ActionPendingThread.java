/*
 * Runs a daemon thread that, once per interval, re-emits the action at the head of a queue until a
 * subclass reports it done. Callers append actions, the thread calls emit with the head's action
 * on each tick, and the subclass calls doneAction once that action succeeds. On the next tick a
 * done head is removed, or the loop stops if that head was a fire entry. The queue is shared by
 * callers, the worker and callbacks, and is cleared when the loop ends.
 */
package com.solmelin.trackers;

import com.solmelin.api.Ilovegame;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ActionPendingThread {
	private final int defaultInterval = 5000; /* ms */
	
	private Thread mMainThread; 
	/**
	 * Set once by run and cleared by forceStop or a finished fire entry. After it goes false,
	 * appends are dropped, and nothing shown restarts the thread, because run is called only from
	 * the constructor.
	 */
	private boolean mRunning;
	private int mInterval = 0;
	
	private CopyOnWriteArrayList<ActionData> mMainQueue; // the app, the worker and network callbacks share it
	
	public ActionPendingThread(int iInterval) {
		Ilovegame.logDebug("interval = " + iInterval);
		
		// A non-positive interval falls back to 5000 ms; 0 becomes 5000, while 3000 stays 3000.
		mInterval = (iInterval <= 0) ? defaultInterval : iInterval;
		mMainQueue = new CopyOnWriteArrayList<ActionData>();
		
		// The worker sleeps before its first check, so the first emit comes one interval after
		// something is queued.
		run();
	}
	
	public void appendAction(int action) {
		
		if (!mRunning) return;
		
		Ilovegame.logDebug("action = " + action);
		
		mMainQueue.add(new ActionData(action));
	}
	
	public void appendAction(int action, boolean bfire) {
		if (!mRunning) return;
		
		Ilovegame.logDebug("action = " + action + ", fire = " + bfire);
		
		mMainQueue.add(new ActionData(action, bfire));
	}
	
	/**
	 * Marks only the first entry with that action, leaving duplicates pending; removal happens
	 * later on the worker thread, not here.
	 */
	protected void doneAction(final int action) {
		if (mMainQueue.size() > 0) {
			for (ActionData ad : mMainQueue) {
				if (action == ad.mAction) {
					ad.isDone = true;
					
					Ilovegame.logDebug("doneAction(mark) = " + action);
					
					break;
				}
			}
		}
	}
	
	protected void forceStop() {
		Ilovegame.logDebug("forceStop");
		
		mRunning = false;
	}
	
	protected abstract boolean checkDuplicateAction();
	protected abstract void emit(int action);
	
	private void run() {
		
		if (mRunning) return;
		
		mRunning = true;
		
		mMainThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				while (mRunning) {
					
					try {
						Thread.sleep(mInterval);
						
						if (mMainQueue.size() > 0) {
							
							// Only the head is checked, so a later entry that is marked done waits
							// until it reaches the front.
							if (mMainQueue.get(0).isDone) {
								
								// A done fire entry ends the loop without being removed; the clear
								// after the loop discards it along with any other entries.
								if (mMainQueue.get(0).isFire) {
									// STOP NEXT
									
									Ilovegame.logDebug("doneAction(last) = " + mMainQueue.get(0).mAction + ", isFire = true");
									
									mRunning = false;
									break;
								
								} else {
									// REMOVE
									
									Ilovegame.logDebug("doneAction(remove) = " + mMainQueue.get(0).mAction);
									
									mMainQueue.remove(0);
								}
							}
							
							// After a removal, the next entry is emitted in the same tick, and a
							// head that is not done is re-emitted on every tick.
							if (mMainQueue.size() > 0) {
								emit(mMainQueue.get(0).mAction);
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
				} // while
				
				Ilovegame.logDebug("mMainThread stopped");
				
				mMainQueue.clear();
			}
		});
		
		mMainThread.setDaemon(true);
		mMainThread.start();
	}
	
	public class ActionData {
		
		public final static int ACTION_INIT = 1;
		public final static int ACTION_LOGIN = 2;
		
		private int mAction;
		private boolean isDone = false;
		private boolean isFire;
		
		public ActionData(int action) {
			this.mAction = action;
			this.isFire = false;
		}
		
		public ActionData(int action, boolean bfire) {
			this.mAction = action;
			this.isFire = bfire;
		}
	}
}
