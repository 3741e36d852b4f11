package com.selvovo.artifacts.spi.conditional;

import com.selvovo.artifacts.Entity;

/**
 * Decides whether an operation marked with {@link ConditionalOperation} applies to the entity of a call (the schema
 * scope, handle, artifact or search definition the call is about).
 */
public interface OperationCondition {

	/**
	 * True when the marked operation may handle a call about this entity.
	 */
	boolean isSatisfied(Entity entity);
}
