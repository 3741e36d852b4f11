/*
 * Immutable view of a DatabaseTransferStatus, built only through createFrom, which turns the state
 * into its string form and unwraps the optional progress and error message into nullable values.
 */
package com.selvovo.services.rest.model;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.sql.configuration.DatabaseTransferStatus;

import org.eclipse.jdt.annotation.Nullable;

public class RestDatabaseTransferStatus {
	public static RestDatabaseTransferStatus createFrom(DatabaseTransferStatus status) {
		checkNotNull(status, "Must provide a status");
		String state = status.getState().toString();
		@Nullable
		Integer progress = status.getProgress().orElse(null);
		@Nullable
		String errorMessage = status.getErrorMessage().orElse(null);
		return new RestDatabaseTransferStatus(state, progress, errorMessage);
	}

	private final String state;
	@Nullable
	private final Integer progress;
	@Nullable
	private final String errorMessage;

	private RestDatabaseTransferStatus(String state, Integer progress, String errorMessage) {
		super();
		this.state = checkNotNull(state);
		this.progress = progress;
		this.errorMessage = errorMessage;
	}

	public String getState() {
		return state;
	}

	@Nullable
	public Integer getProgress() {
		return progress;
	}

	@Nullable
	public String getErroMessage() {
		return errorMessage;
	}

}
