package com.selvovo.artifacts;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The values that select which artifact schema applies, such as project and artifact type. Scopes are equal by
 * schema and values.
 */
public class ArtifactSchemaScope extends MutableEntity {

	public ArtifactSchemaScope(Schema schema) {
		super(schema);
	}

	protected ArtifactSchemaScope(ArtifactSchemaScope scope) {
		super(scope);
	}

	/**
	 * A new scope with the same schema and values.
	 */
	public ArtifactSchemaScope copy() {
		return new ArtifactSchemaScope(this);
	}

	@Override
	public <V> ArtifactSchemaScope setAttribute(Field<V> field, @Nullable V value) {
		super.setAttribute(field, value);
		return this;
	}

	@Override
	public <V> ArtifactSchemaScope setAttribute(FieldTemplate<V> key, @Nullable V value) {
		super.setAttribute(key, value);
		return this;
	}

	@Override
	public ArtifactSchemaScope clearAttribute(Field<?> field) {
		super.clearAttribute(field);
		return this;
	}

	/**
	 * Equality follows the mutable values, so a scope used as a map key or set element must not be
	 * changed afterwards, or lookups miss it.
	 */
	@Override
	public boolean equals(@Nullable Object obj) {
		// valueEquals also requires the same runtime class, so an instance of a subclass never
		// equals a plain scope.
		return valueEquals(obj);
	}

	@Override
	public int hashCode() {
		return valueHashCode();
	}
}
