/*
 * Holds the error body returned by the REST API, either read by Gson or built directly, and
 * flattens its three messages into one list.
 */
package com.selvovo.connector.pivotal.tracker.model;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class PivotalRestError {
	@SerializedName("general_problem")
	private final String generalProblem;

	@SerializedName("requirement")
	private final String requirement;

	@SerializedName("error")
	private final String error;

	/**
	 * Arguments run general problem, error, requirement, which differs from the field order above.
	 */
	public PivotalRestError(String generalProblem, String error, String requirement) {
		this.generalProblem = generalProblem;
		this.error = error;
		this.requirement = requirement;
	}

	@Nullable
	public String getError() {
		return error;
	}

	@Nullable
	public String getGeneralProblem() {
		return generalProblem;
	}

	@Nullable
	public String getRequirement() {
		return requirement;
	}

	@NonNull
	public List<String> getErrorMessages() {
		// The order is fixed as general problem, error, requirement, skipping nulls; with only
		// error and requirement set the list is [error, requirement], and with none set it is
		// empty.
		ImmutableList.Builder<String> errors = ImmutableList.builder();
		String problem = getGeneralProblem();
		if (problem != null) {
			errors.add(problem);
		}
		if (getError() != null) {
			errors.add(getError());
		}
		if (getRequirement() != null) {
			errors.add(getRequirement());
		}
		return errors.build();
	}
}
