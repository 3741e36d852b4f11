/*
 * Orders subobjects by their numeric IDs, placing null subobjects and null IDs before any non-null
 * ones.
 */
package com.selvovo.connector.qasymphony.qtestmanager.convert.values;

import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonySubobject;

import java.util.Comparator;

import org.eclipse.jdt.annotation.Nullable;

class QaSymphonySubobjectComparator implements Comparator<QaSymphonySubobject> {
	@Override
	public int compare(@Nullable QaSymphonySubobject left, @Nullable QaSymphonySubobject right) {
		int returnValue;
		// Two nulls are equal; otherwise a null sorts first.
		if (left == null && right == null) {
			returnValue = 0;
		} else if (left == null) {
			returnValue = -1;
		} else if (right == null) {
			returnValue = 1;
		} else {
			// Non-null subobjects are ordered by ID under the same null-first rule.
			returnValue = compareLongValues(left.getId(), right.getId());
		}
		return returnValue;
	}

	private int compareLongValues(@Nullable Long leftValue, @Nullable Long rightValue) {
		int returnValue;
		if (leftValue == null && rightValue == null) {
			returnValue = 0;
		} else if (leftValue == null) {
			returnValue = -1;
		} else if (rightValue == null) {
			returnValue = 1;
		} else {
			// Numeric comparison, so 9 sorts before 10.
			returnValue = leftValue.compareTo(rightValue);
		}
		return returnValue;
	}
}
