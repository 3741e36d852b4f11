/*
 * Immutable span of a message to mask. The regex-based contributors produce it with the start
 * inclusive and the end exclusive. An empty span, where start equals end, is allowed.
 */
package com.selvovo.hub.logging.masking;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

/**
 * Description of a region in which masking may be applied.
 */
public class MaskRegion {

	private final int startIndex;

	private final int endIndex;

	public MaskRegion(int startIndex, int endIndex) {
		// Both checks throw IllegalArgumentException, e.g. new MaskRegion(5, 3) fails the second
		// check.
		Preconditions.checkArgument(startIndex >= 0, "startIndex must be non-negative");
		Preconditions.checkArgument(endIndex >= startIndex, "endIndex must be greater than or equal to startIndex");
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	@Override
	public String toString() {
		// The end index is printed under the label "end".
		return MoreObjects.toStringHelper(MaskRegion.class).add("startIndex", startIndex).add("end", endIndex)
				.toString();
	}
}
