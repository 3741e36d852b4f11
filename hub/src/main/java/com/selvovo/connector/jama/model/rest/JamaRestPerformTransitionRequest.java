/*
 * Carries the transition id sent when performing a transition; the field is final, so each request
 * object names exactly one transition.
 */
package com.selvovo.connector.jama.model.rest;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.SerializedName;

/**
 * Gson placeholder for the body of a perform transition request.
 * 
 */
public class JamaRestPerformTransitionRequest {

	@SerializedName("transitionId")
	private final String transitionId;

	public JamaRestPerformTransitionRequest(String transitionId) {
		this.transitionId = transitionId;
	}

	/**
	 * Gives a readable form for logging.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("transitionId", transitionId).toString();
	}
}
