/*
 * Names one runtime permission for an ILovePermissionBuilder; the single-argument constructor
 * marks it not required.
 */
package com.solmelin.api;

/**
 * One runtime permission that an SDK check asks for.
 */
public class ILovePermission {

	private final String mName;
	private final boolean mRequired;

	public ILovePermission(String name) {
		this(name, false);
	}

	/** required: the game cannot run without it. */
	public ILovePermission(String name, boolean required) {
		mName = name;
		mRequired = required;
	}

	public String getName() {
		return mName;
	}
}
