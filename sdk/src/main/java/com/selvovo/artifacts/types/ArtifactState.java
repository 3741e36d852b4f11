package com.selvovo.artifacts.types;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A state of an artifact in a workflow, given by the values of the fields that make up the state,
 * such as the status. States are equal when schemas and values are equal, whatever subclass made
 * them.
 */
public class ArtifactState extends Entity {

	/**
	 * A state holding the values of the given source for the fields of the given schema.
	 */
	protected ArtifactState(Schema schema, Entity source) {
		super(schema, source);
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj) {
			return true;
		}
		// instanceof rather than a class comparison, so states made by different subclasses, such
		// as anonymous ones, can be equal.
		if (!(obj instanceof ArtifactState)) {
			return false;
		}
		ArtifactState other = (ArtifactState) obj;
		return getSchema().equals(other.getSchema()) && values().equals(other.values());
	}

	@Override
	public int hashCode() {
		return Objects.hash(getSchema(), values());
	}

	/**
	 * Values are listed in schema field order, so equal schemas give lists that compare position
	 * by position.
	 */
	private List<Object> values() {
		List<Object> values = new ArrayList<>();
		for (Field<?> field : getSchema().getFields()) {
			values.add(getAttribute(field));
		}
		return values;
	}
}
