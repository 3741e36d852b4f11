/*
 * Wraps a list of field value strings read from a response.
 */
package com.selvovo.connector.cherwell.servicemanagement.model;

import static com.google.common.base.MoreObjects.firstNonNull;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * internal representation of a list of field values.
 */
@SuppressWarnings("unused")
public class BusinessObjectFieldValues {
	@Nullable
	private List<String> values;

	/**
	 * Returns an empty immutable list when the values key was absent, so callers can iterate
	 * without a null check.
	 */
	public List<String> getValues() {
		return firstNonNull(values, ImmutableList.<String> of());
	}
}
