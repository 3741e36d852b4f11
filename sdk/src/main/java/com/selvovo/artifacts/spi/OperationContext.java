package com.selvovo.artifacts.spi;

import org.eclipse.jdt.annotation.Nullable;

import com.selvovo.artifacts.Entity;

/**
 * The entity an operation's call is about (schema scope, handle, artifact, search definition or edited entity), for
 * the helpers of the operation that resolve values from it; injectable into operations and what they use.
 */
public final class OperationContext {

	private final @Nullable Entity entity;

	/**
	 * Made by the runtime for each injection from the running call; the entity is null outside a
	 * call or when the call has none.
	 */
	OperationContext(@Nullable Entity entity) {
		this.entity = entity;
	}

	public @Nullable Entity getEntity() {
		return entity;
	}
}
