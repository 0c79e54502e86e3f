/*
 * Singleton over Settings; getCDNAddress returns the cdn value that Ilovegame.applyInit stores
 * from the init reply.
 */
package com.solmelin.api;

/**
 * What the SDK learnt at init, for the game.
 */
public class ILoveInfo {

	private static final ILoveInfo mInstance = new ILoveInfo();

	public static ILoveInfo getInstance() {
		return mInstance;
	}

	/** The CDN address of the init reply. */
	public String getCDNAddress() {
		return Settings.getCdn();
	}
}
