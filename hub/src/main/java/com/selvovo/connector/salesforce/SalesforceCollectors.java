/*
 * Supplies a stream collector that reduces a stream to its one element and fails on zero or
 * several.
 */
package com.selvovo.connector.salesforce;

import com.google.common.base.Preconditions;

import java.util.Arrays;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class SalesforceCollectors {

	public static <T> Collector<T, ?, T> toSingleValueChecked(@Nullable String suppliedMessage) {
		final String errorMessage = suppliedMessage != null ? suppliedMessage : "Expected exactly one value in: ";
		return Collectors.collectingAndThen(Collectors.toList(), (list) -> {
			// Collecting into a list first lets the message show every element. With no message
			// given, two elements a and b raise an IllegalStateException reading "Expected exactly
			// one value in: [a, b]".
			Preconditions.checkState(list.size() == 1, errorMessage + Arrays.toString(list.toArray()));
			return list.get(0);
		});
	}

}
