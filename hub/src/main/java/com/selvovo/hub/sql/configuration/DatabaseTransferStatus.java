/*
 * An immutable snapshot of a database transfer: its state, plus a progress value only for
 * IN_PROGRESS and a message only for ERROR. Instances are made only through the static factories,
 * which enforce those pairings.
 */
package com.selvovo.hub.sql.configuration;

import com.google.common.base.Preconditions;

import java.util.Optional;

public class DatabaseTransferStatus {
	private final DatabaseTransferState state;
	private final Optional<Integer> progress;
	private final Optional<String> errorMessage;

	public enum DatabaseTransferState {
		/**
		 * No transfer currently running.
		 */
		NONE,

		/**
		 * Transfer in progress.
		 */
		IN_PROGRESS,

		/**
		 * Transfer failed with an error. Get the error message via
		 * {@link DatabaseTransferStatus#getErrorMessage()}.
		 */
		ERROR,

		/**
		 * Transfer completed successfully.
		 */
		COMPLETE
	}

	public static DatabaseTransferStatus createInProgress(int progress) {
		// Range is 0 to 100 inclusive; for example, 101 fails here with IllegalArgumentException
		// before any status is built.
		Preconditions.checkArgument(progress >= 0, "Must provide a non-negative progress");
		Preconditions.checkArgument(progress <= 100, "Must provide a progress less than or equal to 100");
		return new DatabaseTransferStatus(DatabaseTransferState.IN_PROGRESS, Optional.of(progress),
				Optional.<String> empty());
	}

	public static DatabaseTransferStatus createError(String errorMessage) {
		Preconditions.checkNotNull(errorMessage, "Must provide an error message");
		// Progress stays empty for errors, so callers must read getErrorMessage rather than
		// getProgress.
		return new DatabaseTransferStatus(DatabaseTransferState.ERROR, Optional.empty(), Optional.of(errorMessage));
	}

	public static DatabaseTransferStatus createForState(DatabaseTransferState state) {
		Preconditions.checkNotNull(state, "Must provide a state");
		// Any state is accepted, including IN_PROGRESS or ERROR, and the result then has neither
		// progress nor message.
		return new DatabaseTransferStatus(state, Optional.empty(), Optional.empty());
	}

	private DatabaseTransferStatus(DatabaseTransferState state, Optional<Integer> progress,
			Optional<String> errorMessage) {
		// The Optionals themselves must be non-null; emptiness, not null, is how an absent value
		// is expressed.
		this.state = Preconditions.checkNotNull(state);
		this.progress = Preconditions.checkNotNull(progress);
		this.errorMessage = Preconditions.checkNotNull(errorMessage);
	}

	public DatabaseTransferState getState() {
		return state;
	}

	public Optional<Integer> getProgress() {
		return progress;
	}

	public Optional<String> getErrorMessage() {
		return errorMessage;
	}
}
