/*
 * Reads whether an item is locked, when it was last locked and by whom.
 */
package com.selvovo.connector.jama.model.rest;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Gson placeholder for the lock status of an item.
 * 
 */
public class JamaRestLock {

	@SerializedName("locked")
	private boolean locked;
	@SerializedName("lastLockedDate")
	private Date lastLockedDate;
	@SerializedName("lockedBy")
	private String lockedBy;

	/**
	 * An absent locked value reads as false, the primitive's default.
	 */
	public boolean getLocked() {
		return locked;
	}

	@Nullable
	public Date getLastLockedDate() {
		// Returns a copy so callers cannot change the stored date.
		return lastLockedDate == null ? null : new Date(lastLockedDate.getTime());

	}

	@Nullable
	public String getLockedBy() {
		return lockedBy;
	}

}
