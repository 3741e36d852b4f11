package com.selvovo.artifacts;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The values added to and removed from a list, by equality.
 */
public abstract class ListDelta<T> {

	private final List<T> newValues;
	private final List<T> removedValues;

	/**
	 * @param oldValues
	 *            the original list, null when there is none
	 */
	protected ListDelta(List<T> newValues, @Nullable List<T> oldValues) {
		// A null list counts as empty, so every original value is removed.
		List<T> current = newValues == null ? ImmutableList.of() : newValues;
		List<T> original = oldValues == null ? ImmutableList.of() : oldValues;
		List<T> added = new ArrayList<>();
		for (T value : current) {
			// Matching uses equals and ignores counts: [x, x] against [x] adds nothing and removes
			// nothing.
			if (!original.contains(value)) {
				added.add(value);
			}
		}
		List<T> removed = new ArrayList<>();
		for (T value : original) {
			if (!current.contains(value)) {
				removed.add(value);
			}
		}
		// The lists are wrapped, so the getters cannot alter the delta.
		this.newValues = Collections.unmodifiableList(added);
		this.removedValues = Collections.unmodifiableList(removed);
	}

	/**
	 * The values in the new list that the original did not have.
	 */
	public List<T> getNewValues() {
		return newValues;
	}

	/**
	 * The values of the original that the new list does not have.
	 */
	public List<T> getRemovedValues() {
		return removedValues;
	}

	public boolean isEmpty() {
		return newValues.isEmpty() && removedValues.isEmpty();
	}
}
