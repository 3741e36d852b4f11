package com.selvovo.artifacts.types;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;

import java.util.Objects;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A transition to perform, with the fields whose values were given for it.
 */
public final class TransitionDelta {

	private final Transition transition;
	private final ImmutableSet<Field<?>> changedFields;

	TransitionDelta(Transition transition, Set<Field<?>> changedFields) {
		this.transition = Preconditions.checkNotNull(transition, "Must provide a transition");
		this.changedFields = ImmutableSet.copyOf(changedFields);
	}

	public Transition toTransition() {
		return transition;
	}

	public Set<Field<?>> getChangedFields() {
		return changedFields;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (!(obj instanceof TransitionDelta)) {
			return false;
		}
		TransitionDelta other = (TransitionDelta) obj;
		return transition.equals(other.transition) && changedFields.equals(other.changedFields);
	}

	@Override
	public int hashCode() {
		return Objects.hash(transition, changedFields);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(TransitionDelta.class).add("transition", transition)
				.add("changedFields", changedFields).toString();
	}
}
