package com.selvovo.artifacts;

import com.google.common.base.MoreObjects;

/**
 * A value of a list that moved: its positions in the original and in the new list.
 */
public final class PositionDelta<T> {

	private final T value;
	/**
	 * Index in the original list. newPosition is the index in the new list, and both count every
	 * entry of their list.
	 */
	private final int oldPosition;
	private final int newPosition;

	PositionDelta(T value, int oldPosition, int newPosition) {
		this.value = value;
		this.oldPosition = oldPosition;
		this.newPosition = newPosition;
	}

	public T getValue() {
		return value;
	}

	public int getOldPosition() {
		return oldPosition;
	}

	public int getNewPosition() {
		return newPosition;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("value", value).add("from", oldPosition)
				.add("to", newPosition).toString();
	}
}
