/*
 * Represents an immutable set of element handles and combines such sets by intersection and by
 * weight-aware union. Handles compare by element class and id alone. The union therefore groups
 * equal handles, keeps the one with the highest weight from each group, and builds a new
 * DefaultHubContext. Intersection keeps the matching handles taken from the other context.
 * Equality compares the element sets.
 */
package com.selvovo.hub.context;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Sets;
import com.selvovo.internal.hub.context.DefaultElementHandle;
import com.selvovo.internal.hub.context.DefaultHubContext;

import java.util.Comparator;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A HubContext identifies the context of an action as a set of element handles.
 */
public abstract class HubContext {

	public static HubContext create(Set<ElementHandle> elements) {
		return new DefaultHubContext(elements);
	}
	
	private final ImmutableSet<ElementHandle> elements;

	protected HubContext(Set<ElementHandle> elements) {
		// Copying into an ImmutableSet keeps the context fixed whatever the caller later does to
		// its own set; handles that are equal by class and id collapse to the first one.
		this.elements = ImmutableSet.copyOf(Preconditions.checkNotNull(elements, "Must provide elements"));
	}

	public static HubContext empty() {
		return DefaultHubContext.EMPTY_CONTEXT;
	}

	public HubContext intersection(HubContext other) {
		Preconditions.checkNotNull(other, "Must provide a context");
		// Guava's intersection iterates its first argument, so on equal class and id the weight
		// and typeName come from other, not from this.
		return new DefaultHubContext(Sets.intersection(other.elements, this.elements).immutableCopy());
	}

	/**
	 * A union operation, always returns the more precise version of nodes, evaluated by weight.
	 */
	public HubContext union(HubContext other) {
		Preconditions.checkNotNull(other, "Must provide a context");
		// When one side is empty, the other instance is returned as is, with no rebuild.
		if (other.isEmpty()) {
			return this;
		}
		if (this.isEmpty()) {
			return other;
		}
		return createUnionContext(other);
	}

	private HubContext createUnionContext(HubContext other) {
		// Each handle is both key and value: keys merge equal handles and values keep every
		// version. Example: a weight-1 handle here and a weight-5 handle for the same class and id
		// in other share one key, and the weight-5 handle is kept.
		ListMultimap<ElementHandle, ElementHandle> handles = ArrayListMultimap.create();
		putAll(handles, getElementHandles());
		putAll(handles, other.getElementHandles());

		Comparator<ElementHandle> weightComparator = createWeightComparator();
		ImmutableSet.Builder<ElementHandle> builder = ImmutableSet.builder();
		for (ElementHandle handle : handles.keySet()) {
			// get() cannot fail, because every key was put with at least one value.
			builder.add(handles.get(handle).stream().max(weightComparator).get());
		}
		return new DefaultHubContext(builder.build());
	}

	private Comparator<ElementHandle> createWeightComparator() {
		return (h1, h2) -> {
			// The casts require every handle to be a DefaultElementHandle; any other subclass
			// throws ClassCastException here.
			long w1 = ((DefaultElementHandle) h1).getWeight();
			long w2 = ((DefaultElementHandle) h2).getWeight();
			return Long.compare(w1, w2);
		};
	}

	private void putAll(ListMultimap<ElementHandle, ElementHandle> handles, Set<ElementHandle> elementHandles) {
		for (ElementHandle handle : elementHandles) {
			handles.put(handle, handle);
		}
	}

	/**
	 * Determines whether this context has no elements
	 */
	public boolean isEmpty() {
		return elements.isEmpty();
	}

	/**
	 * Returns all elements in the context
	 */
	public Set<ElementHandle> getElementHandles() {
		return elements;
	}

	@Override
	public int hashCode() {
		return elements.hashCode();
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (obj == this) {
			return true;
		}

		// The exact class must match, so contexts of different subclasses never compare equal.
		if ((obj == null) || (getClass() != obj.getClass())) {
			return false;
		}
		HubContext other = (HubContext) obj;
		return elements.equals(other.elements);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(HubContext.class).add("elements", elements).toString();
	}
}
