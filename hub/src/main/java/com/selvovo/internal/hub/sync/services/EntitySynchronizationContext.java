package com.selvovo.internal.hub.sync.services;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Schema;

/**
 * Stands for the entity type of any {@link EntityFieldTransform} applied within one synchronization, so that the
 * comment, attachment and other entity transforms can be run one after another through one common type. It is never
 * instantiated.
 */
abstract class EntitySynchronizationContext extends Entity {

	/**
	 * A private constructor on an abstract class means nothing can subclass or instantiate it.
	 */
	private EntitySynchronizationContext(Schema schema) {
		super(schema);
	}
}
