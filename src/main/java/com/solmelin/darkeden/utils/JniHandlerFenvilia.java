/*
 * Declares three engine callbacks, implemented natively, one for each outcome of the store version
 * check.
 */
package com.solmelin.darkeden.utils;

/**
 * The engine's side of the store version check.
 */
public class JniHandlerFenvilia {
	public static class SDK {
		public static native void SendVersionCheckFail();
		public static native void SendMarketMove();
		public static native void OnAppVersionCheckSuccess();
	}
}
