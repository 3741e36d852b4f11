/*
 * Builds a comparator that ranks labelled options by how tightly their label contains a filter
 * string, then alphabetically by label.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Comparator;
import java.util.Locale;

class ValueWithLabelFilterComparator {

	static Comparator<ValueWithLabel> create(String filterString) {
		// prefer options that match the filter string closer by promoting matches with a smaller label length
		Comparator<ValueWithLabel> relevanceComparator = (a, b) -> {
			int first = computeRelevance(a, filterString);
			int second = computeRelevance(b, filterString);
			return first - second;
		};
		return relevanceComparator.thenComparing(Comparator.comparing(ValueWithLabel::getLabel));
	}

	private static int computeRelevance(ValueWithLabel option, String filterString) {
		String label = option.getLabel().toLowerCase(Locale.ENGLISH);
		// Only the label is lowercased, so the filter must already be lowercase. With filter "ab",
		// label "Abc" scores 3 - 2 = 1, and a non-matching label scores Integer.MAX_VALUE and
		// sorts last.
		if (!label.contains(filterString)) {
			return Integer.MAX_VALUE;
		}
		return label.length() - filterString.length();
	}

	private ValueWithLabelFilterComparator() {
	}

}
