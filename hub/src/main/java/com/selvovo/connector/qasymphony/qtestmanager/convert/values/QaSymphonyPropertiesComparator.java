/*
 * Orders properties by their string IDs, placing null properties and null IDs before any non-null
 * ones.
 */
package com.selvovo.connector.qasymphony.qtestmanager.convert.values;

import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyProperty;

import java.util.Comparator;

import org.eclipse.jdt.annotation.Nullable;

class QaSymphonyPropertiesComparator implements Comparator<QaSymphonyProperty> {
	@Override
	public int compare(@Nullable QaSymphonyProperty left, @Nullable QaSymphonyProperty right) {
		int returnValue;
		// Two nulls are equal; otherwise a null sorts first, so the ordering stays consistent when
		// either side is null.
		if (left == null && right == null) {
			returnValue = 0;
		} else if (left == null) {
			returnValue = -1;
		} else if (right == null) {
			returnValue = 1;
		} else {
			// Non-null properties are ordered by ID under the same null-first rule.
			returnValue = compareStringValues(left.getId(), right.getId());
		}
		return returnValue;
	}

	private int compareStringValues(@Nullable String leftValue, @Nullable String rightValue) {
		int returnValue;
		if (leftValue == null && rightValue == null) {
			returnValue = 0;
		} else if (leftValue == null) {
			returnValue = -1;
		} else if (rightValue == null) {
			returnValue = 1;
		} else {
			// Uses String.compareTo, so "10" sorts before "9".
			returnValue = leftValue.compareTo(rightValue);
		}
		return returnValue;
	}
}
