package com.selvovo.connector.jama.model.rest;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Gson placeholder for a transition in the JSON response of a rest list transitions request.
 * 
 * 
 */
public class JamaRestTransition {

	/**
	 * The transition id is kept as a string and is the value to send in a perform transition
	 * request.
	 */
	@SerializedName("id")
	private String id;

	/**
	 * The JSON key is "action", exposed here as the transition name.
	 */
	@SerializedName("action")
	private String transitionName;

	@Nullable
	public String getId() {
		return id;
	}

	@Nullable
	public String getTransitionName() {
		return transitionName;
	}

	/**
	 * Used for logging and debugging only; it includes the id and name.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("id", id).add("transitionName", transitionName).toString();
	}

}
