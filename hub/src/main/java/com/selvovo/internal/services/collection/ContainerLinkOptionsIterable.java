/*
 * Lazily lists every container link an entity's field can take, walking the container hierarchy
 * breadth-first. The iterator first yields the root containers, then asks the artifact service for
 * each parent's children only when the current batch runs out. For roots A and B where A has child
 * A1, it yields A and B, then lists A's children and yields A1, then lists B's and A1's children.
 * Each call to iterator() lists the roots again and starts a fresh walk.
 */
package com.selvovo.internal.services.collection;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ContainerLink;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

class ContainerLinkOptionsIterable implements Iterable<ContainerLink> {
	private final ArtifactService artifactService;
	private final Entity entity;
	private final Field<?> field;

	class ContainerLinkIterator implements Iterator<ContainerLink> {
		private final List<ContainerLink> parentValues;
		private Iterator<ContainerLink> current;

		public ContainerLinkIterator(List<ContainerLink> listContainers) {
			// parentValues is a mutable queue of links whose children are still to be loaded,
			// while current iterates a copy of the batch being yielded.
			parentValues = new ArrayList<ContainerLink>(listContainers);
			current = ImmutableList.copyOf(listContainers).iterator();
		}

		@Override
		public boolean hasNext() {
			advanceIteratorIfNeeded();
			return current.hasNext();
		}

		@Override
		public ContainerLink next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			return current.next();
		}

		// Walks the container hierarchy breadth-first, loading the children of each parent only when needed.
		private void advanceIteratorIfNeeded() {
			while (!current.hasNext() && !parentValues.isEmpty()) {
				// Parents are taken from the front and children appended at the back, giving
				// breadth-first order; a parent with no children just moves the loop on to the
				// next parent.
				ContainerLink parent = parentValues.remove(0);
				List<ContainerLink> children = artifactService.listContainers(entity, field, parent);
				parentValues.addAll(children);
				current = children.iterator();
			}
		}
	}

	public ContainerLinkOptionsIterable(ArtifactService artifactService, Entity entity, Field<?> field) {
		this.artifactService = Preconditions.checkNotNull(artifactService);
		this.entity = Preconditions.checkNotNull(entity);
		this.field = Preconditions.checkNotNull(field);
	}

	@Override
	public Iterator<ContainerLink> iterator() {
		// Only the root listing happens here; deeper levels are fetched as hasNext needs them.
		return new ContainerLinkIterator(artifactService.listContainers(entity, field));
	}
}
