/*
 * Holds failure messages; getFailures returns an immutable copy, or an empty list when none were
 * set.
 */
package com.selvovo.connector.irise.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public class IRiseFailures {
	private List<String> failures;

	@NonNull
	public List<String> getFailures() {
		if (this.failures != null) {
			return ImmutableList.copyOf(this.failures);
		} else {
			return ImmutableList.of();
		}
	}
}
