package com.selvovo.artifacts.types;

/**
 * A person of the hub's artifact model, known by id, names and email address rather than by a
 * repository. It belongs to no repository, so {@link #getRepositoryHandle()} fails.
 */
public class LogicalPersonHandle extends PersonHandle {

	LogicalPersonHandle(LogicalPersonHandleBuilder builder) {
		// The builder always passes a null repository.
		super(builder);
	}
}
