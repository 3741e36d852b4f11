/*
 * Pairs a nullable source label with a nullable target label through ValueMapping, and adds only a
 * readable toString.
 */
package com.selvovo.hub.transform;

import com.google.common.base.MoreObjects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A ValueWithLabelMapping maps a source label to a target label.
 */
public class ValueWithLabelMapping extends ValueMapping<String, String> {
	public ValueWithLabelMapping(@Nullable String sourceLabel, @Nullable String targetLabel) {
		super(sourceLabel, targetLabel);
	}

	@Override
	public String toString() {
		// Produces output such as ValueWithLabelMapping{source=a, target=b}.
		return MoreObjects.toStringHelper( ValueWithLabelMapping.class ).add("source", getSource()).add("target", getTarget()).toString();
	}
}
