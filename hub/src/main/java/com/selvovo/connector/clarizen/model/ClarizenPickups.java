/*
 * One pickup option with a value and a display text, turned into a ValueWithLabel when both are
 * set.
 */
package com.selvovo.connector.clarizen.model;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class ClarizenPickups implements ValueWithLabels.ToValueWithLabel {

	@Nullable
	private String value;

	@Nullable
	private String displayValue;

	public boolean isValid() {
		return value != null && displayValue != null;
	}

	@Override
	@NonNull
	public ValueWithLabel toValueWithLabel() {
		// Callers should filter with isValid first; an option missing either value throws
		// IllegalStateException here.
		Preconditions.checkState(isValid());
		return ValueWithLabel.create(Preconditions.checkNotNull(value), Preconditions.checkNotNull(displayValue));
	}
}
