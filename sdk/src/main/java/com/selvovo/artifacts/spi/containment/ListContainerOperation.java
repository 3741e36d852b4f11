package com.selvovo.artifacts.spi.containment;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.ArtifactOperationSupport;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ContainerLinkBuilder;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Lists the containers (projects, folders, sections, ...) a container field of an entity can point to: the top
 * level ones, or the children of a parent container.
 */
public abstract class ListContainerOperation extends ArtifactOperationSupport {

	/**
	 * Set by each execute before listContainers runs and never cleared. A second call on the same
	 * instance replaces it.
	 */
	private @Nullable Entity context;

	/**
	 * The containers for the field; those below {@code parent}, or the top level ones when it is null. Null is
	 * answered as no container.
	 */
	protected abstract @Nullable List<ContainerLink> listContainers(Field<?> field, @Nullable ContainerLink parent);

	/**
	 * The entity (artifact, schema scope, containment, ...) whose field the containers are listed for.
	 */
	protected Entity getContext() {
		// Fails with a NullPointerException when called before any execute, such as from a
		// constructor.
		return Preconditions.checkNotNull(context, "no context: the operation is not running");
	}

	protected ContainerLinkBuilder newContainerLinkBuilder() {
		return ContainerLink.newBuilder();
	}

	/**
	 * Called by the runtime.
	 */
	public List<ContainerLink> execute(Entity context, Field<?> field, @Nullable ContainerLink parent) {
		this.context = context;
		List<ContainerLink> containers = listContainers(field, parent);
		// A null answer becomes an empty immutable list. A non-null list is passed on as it is.
		return containers == null ? ImmutableList.of() : containers;
	}
}
