/*
 * Applies a fixed, non-empty list of delegate changes to a handle as one change. Before applying,
 * partition replacement delegates that don't apply or duplicate an earlier one are dropped, while
 * delegates of any other kind are always kept. Among the remaining delegates at most one may
 * produce a result.
 */
package com.selvovo.internal.hub.repository.artifact.change;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;
import static com.selvovo.hub.TypedStream.from;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Entity;
import com.selvovo.hub.repository.artifact.change.HandleChange;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public abstract class CompositeHandleChange<T extends Entity, C extends HandleChange<T>>
		implements HandleChange<T> {

	private final List<C> delegates;

	protected CompositeHandleChange(List<C> delegates) {
		// An empty list is rejected with IllegalArgumentException; the Guava copy also rejects
		// null elements and keeps later edits to the caller's list out.
		checkArgument(!delegates.isEmpty());
		this.delegates = ImmutableList.copyOf(delegates);
	}

	@Override
	public Optional<T> apply(@Nullable T handle) {
		checkNotNull(handle);
		List<T> result = filterEquivalentChanges(handle).stream()
				.map((c) -> c.apply(handle))
				.flatMap(Optional::stream)
				.collect(Collectors.toList());
		// More than one producing delegate causes an IllegalStateException, because the composite
		// can return only one handle.
		checkState(result.size() <= 1);
		return result.stream().findAny();
	}

	// Drops partition replacements that don't apply to the handle or are equivalent to one already kept.
	private List<C> filterEquivalentChanges(T handle) {
		List<C> filteredChanges = new ArrayList<>();
		this.delegates.stream().forEach(change -> {
			if (change instanceof CollectionPartitionReplacementHandleChange) {
				CollectionPartitionReplacementHandleChange<T, ?> partitionChange = (CollectionPartitionReplacementHandleChange<T, ?>) change;
				// Equivalence is checked only against changes already kept, so the first of a
				// group of equivalent replacements in delegate order wins.
				if (!partitionChange.appliesTo(handle)
						|| from(filteredChanges)
								.filter(CollectionPartitionReplacementHandleChange.class)
								.anyMatch(filteredChange -> partitionChange.isEquivalent(filteredChange, handle))) {
					return;
				}
			}
			filteredChanges.add(change);
		});
		return filteredChanges;
	}

	public List<C> getDelegates() {
		return delegates;
	}

}
