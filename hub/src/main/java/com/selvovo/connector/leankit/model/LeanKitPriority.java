package com.selvovo.connector.leankit.model;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import java.util.Locale;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Represents a priority on a {@code LeanKit} card.
 *
 */
public class LeanKitPriority implements ValueWithLabels.ToValueWithLabel {

	/**
	 * Required when converting; a null name throws in getName.
	 */
	@Nullable
	private String name;

	private String getName() {
		return Preconditions.checkNotNull(name);
	}

	@Override
	public ValueWithLabel toValueWithLabel() {
		// label is the name with its first letter capitalized
		String label = getName().substring(0, 1).toUpperCase(Locale.ENGLISH) + getName().substring(1);
		// The raw name stays the value, e.g. "high" gives value "high" and label "High"; an empty
		// name would throw in substring.
		return ValueWithLabel.create(getName(), label);
	}

}
