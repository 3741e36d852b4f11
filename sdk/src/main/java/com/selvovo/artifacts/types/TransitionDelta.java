package com.selvovo.artifacts.types;

import com.google.common.base.MoreObjects;
import com.selvovo.artifacts.EntityDelta;
import com.selvovo.artifacts.schema.Field;

import java.util.Objects;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A transition to perform, with the fields whose values were given for it.
 */
public final class TransitionDelta extends EntityDelta<Transition> {

	/**
	 * Package-private; deltas come from TransitionBuilder.toDelta.
	 */
	TransitionDelta(Transition transition, Set<Field<?>> changedFields) {
		super(transition, changedFields);
	}

	public Transition toTransition() {
		return getEntity();
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (!(obj instanceof TransitionDelta)) {
			return false;
		}
		TransitionDelta other = (TransitionDelta) obj;
		// The same transition with different changed fields gives unequal deltas. Set equality
		// ignores the order in which fields were changed.
		return toTransition().equals(other.toTransition()) && getChangedFields().equals(other.getChangedFields());
	}

	@Override
	public int hashCode() {
		return Objects.hash(toTransition(), getChangedFields());
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(TransitionDelta.class).add("transition", toTransition())
				.add("changedFields", getChangedFields()).toString();
	}
}
