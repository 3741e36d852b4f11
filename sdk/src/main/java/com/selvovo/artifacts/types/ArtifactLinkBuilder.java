package com.selvovo.artifacts.types;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Builds an {@link ArtifactLink} with the link attributes of a schema.
 */
public class ArtifactLinkBuilder extends MutableEntity {

	/**
	 * Null until it is set or copied from a link; create refuses to build without it.
	 */
	@Nullable
	private ArtifactHandle target;

	protected ArtifactLinkBuilder(Schema schema) {
		super(schema);
	}

	/** Starts from the target and attributes of the given link. */
	public ArtifactLinkBuilder(ArtifactLink link) {
		super(link);
		this.target = link.getTarget();
	}

	/** A new builder with the same schema and no values. */
	public ArtifactLinkBuilder newEmptyBuilder() {
		// The target is not carried over, so it must be set again before create.
		return new ArtifactLinkBuilder(getSchema());
	}

	public ArtifactLinkBuilder target(ArtifactHandle target) {
		this.target = Preconditions.checkNotNull(target, "Must provide a target");
		return this;
	}

	/**
	 * @throws NullPointerException
	 *             if no target was given
	 */
	public ArtifactLink create() {
		return new ArtifactLink(this, Preconditions.checkNotNull(target, "Must provide a target"));
	}

	/**
	 * Overridden only to return this type, so chained calls keep the builder methods.
	 */
	@Override
	public <V> ArtifactLinkBuilder setAttribute(Field<V> field, @Nullable V value) {
		super.setAttribute(field, value);
		return this;
	}

	@Override
	public <V> ArtifactLinkBuilder setAttribute(FieldTemplate<V> key, @Nullable V value) {
		super.setAttribute(key, value);
		return this;
	}

	@Override
	public ArtifactLinkBuilder clearAttribute(Field<?> field) {
		super.clearAttribute(field);
		return this;
	}
}
