package com.selvovo.artifacts;

import com.selvovo.artifacts.schema.Schema;

/**
 * An {@link Entity} that may or may not exist in its repository yet.
 */
public abstract class CreatableEntity extends Entity {

	private final boolean created;

	/**
	 * Whether the entity exists is fixed at construction. Of the source, only the values for
	 * fields of the given schema are kept.
	 */
	protected CreatableEntity(Schema schema, Entity source, boolean created) {
		super(schema, source);
		this.created = created;
	}

	/**
	 * @return true if the entity exists in its repository, false if it is still to be created
	 */
	public boolean isCreated() {
		return created;
	}
}
