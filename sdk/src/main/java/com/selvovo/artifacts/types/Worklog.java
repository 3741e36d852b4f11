package com.selvovo.artifacts.types;

import com.selvovo.artifacts.CreatableEntity;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Time logged on an artifact: who worked, when and for how long. Equal when schemas and values are equal.
 */
public class Worklog extends CreatableEntity {

	Worklog(WorklogBuilder builder) {
		super(builder.getSchema(), builder, builder.isCreated());
	}

	/** A builder holding the schema, values and created state of this one. */
	public WorklogBuilder copy() {
		// The copy carries the created state, so building it again gives a worklog with the same
		// flag.
		return new WorklogBuilder(this);
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		return valueEquals(obj);
	}

	@Override
	public int hashCode() {
		return valueHashCode();
	}
}
