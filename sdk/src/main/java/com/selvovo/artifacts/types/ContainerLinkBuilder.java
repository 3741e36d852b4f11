package com.selvovo.artifacts.types;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Builds a {@link ContainerLink}; a summary is required, target and id are optional.
 */
public class ContainerLinkBuilder extends MutableEntity {

	/**
	 * create() checks only the summary, so target and id may still be null when the link is built.
	 */
	@Nullable
	private ArtifactHandle target;
	@Nullable
	private String id;
	@Nullable
	private String summary;

	public ContainerLinkBuilder(Schema schema) {
		super(schema);
	}

	/** Starts from the target, id, summary and attributes of the given link. */
	public ContainerLinkBuilder(ContainerLink link) {
		super(link);
		this.target = link.getTarget();
		this.id = link.getId();
		this.summary = link.getSummary();
	}

	public ContainerLinkBuilder target(ArtifactHandle target) {
		this.target = Preconditions.checkNotNull(target, "Must provide a target");
		return this;
	}

	public ContainerLinkBuilder id(String id) {
		this.id = Preconditions.checkNotNull(id, "Must provide an id");
		return this;
	}

	/**
	 * The only way back to no id, because id() rejects null.
	 */
	public ContainerLinkBuilder clearId() {
		this.id = null;
		return this;
	}

	public ContainerLinkBuilder summary(String summary) {
		this.summary = Preconditions.checkNotNull(summary, "Must provide a summary");
		return this;
	}

	@Nullable
	public ArtifactHandle getTarget() {
		return target;
	}

	@Nullable
	public String getId() {
		return id;
	}

	/**
	 * @throws NullPointerException
	 *             if no summary was given
	 */
	public ContainerLink create() {
		// The summary is checked here rather than in each setter, so a builder made from a schema
		// can be filled in any order.
		return new ContainerLink(this, Preconditions.checkNotNull(summary, "Must provide a summary"));
	}

	@Override
	public <V> ContainerLinkBuilder setAttribute(Field<V> field, @Nullable V value) {
		// Returns this builder instead of the base type so calls can be chained.
		super.setAttribute(field, value);
		return this;
	}

	@Override
	public <V> ContainerLinkBuilder setAttribute(FieldTemplate<V> key, @Nullable V value) {
		super.setAttribute(key, value);
		return this;
	}

	@Override
	public ContainerLinkBuilder clearAttribute(Field<?> field) {
		super.clearAttribute(field);
		return this;
	}
}
