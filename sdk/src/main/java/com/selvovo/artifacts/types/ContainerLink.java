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
 * A link to the container of an artifact, such as a folder or project, with the summary to show for
 * it. The target is missing when the container is known only by its id. Links are equal when target,
 * id and attributes are equal; the summary is only for display.
 */
public class ContainerLink extends Entity {

	@Nullable
	private final ArtifactHandle target;
	@Nullable
	private final String id;
	private final String summary;

	/**
	 * Target and id are taken as the builder holds them, and both may be null; only the summary is
	 * required.
	 */
	ContainerLink(ContainerLinkBuilder builder, String summary) {
		super(builder.getSchema(), builder);
		this.target = builder.getTarget();
		this.id = builder.getId();
		this.summary = Preconditions.checkNotNull(summary, "Must provide a summary");
	}

	/** A builder of container links without link attributes. */
	public static ContainerLinkBuilder newBuilder() {
		return new ContainerLinkBuilder(new Schema(ImmutableList.of()));
	}

	@Nullable
	public ArtifactHandle getTarget() {
		return target;
	}

	@Nullable
	public String getId() {
		return id;
	}

	public String getSummary() {
		return summary;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (!valueEquals(obj)) {
			return false;
		}
		ContainerLink other = (ContainerLink) obj;
		// The summary is left out, so links that differ only in display text are equal.
		return Objects.equals(target, other.target) && Objects.equals(id, other.id);
	}

	@Override
	public int hashCode() {
		// Hashes the same parts that equals compares, leaving out the summary.
		return Objects.hash(valueHashCode(), target, id);
	}

	@Override
	public String toString() {
		// A null target or id is left out of the text.
		return MoreObjects.toStringHelper(ContainerLink.class).omitNullValues().add("target", target).add("id", id)
				.add("summary", summary).toString();
	}
}
