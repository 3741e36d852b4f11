/*
 * Holds one test step's action, expected result and notes under the JSON keys action,
 * expectedResult and notes, each possibly null and fixed at construction.
 */
package com.selvovo.connector.jama.model.rest;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class JamaRestTestStep {

	@SerializedName("action")
	@Nullable
	private final String action;

	@SerializedName("expectedResult")
	@Nullable
	private final String expectedResult;

	@SerializedName("notes")
	@Nullable
	private final String notes;

	/**
	 * There is no no-argument constructor; all three fields are final and are set only here.
	 */
	public JamaRestTestStep(@Nullable String action, @Nullable String expectedResult, @Nullable String notes) {
		super();
		this.action = action;
		this.expectedResult = expectedResult;
		this.notes = notes;
	}

	/**
	 * @return the action
	 */
	@Nullable
	public String getAction() {
		return action;
	}

	/**
	 * @return the expectedResult
	 */
	@Nullable
	public String getExpectedResult() {
		return expectedResult;
	}

	/**
	 * @return the notes
	 */
	@Nullable
	public String getNotes() {
		return notes;
	}
}
