package com.selvovo.artifacts.types;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Schema;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A link to another artifact, possibly with attributes of the link itself such as its type. Links are
 * equal when target and attributes are equal.
 */
public class ArtifactLink extends Entity {

	private final ArtifactHandle target;

	/**
	 * Package-private: links are made through the builder or the static create, both of which
	 * supply a target.
	 */
	ArtifactLink(ArtifactLinkBuilder builder, ArtifactHandle target) {
		super(builder.getSchema(), builder);
		this.target = Preconditions.checkNotNull(target, "Must provide a target");
	}

	/** A link to the given artifact without link attributes. */
	public static ArtifactLink create(ArtifactHandle target) {
		// An empty schema, so the link has no attributes and equals any other attribute-less link
		// to the same target.
		return new ArtifactLinkBuilder(new Schema(ImmutableList.of())).target(target).create();
	}

	public ArtifactHandle getTarget() {
		return target;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		return valueEquals(obj) && target.equals(((ArtifactLink) obj).target);
	}

	@Override
	public int hashCode() {
		// Hashes the same parts that equals compares, so equal links hash alike.
		return Objects.hash(valueHashCode(), target);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(ArtifactLink.class).add("target", target).add("attributes", super.toString())
				.toString();
	}
}
