package com.selvovo.artifacts.spi;

import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Comparator;

/**
 * Orders in which listed field options are presented.
 */
public final class OptionsOrdering {

	private OptionsOrdering() {
	}

	public static Comparator<ValueWithLabel> byId() {
		return Comparator.comparing(ValueWithLabel::getId);
	}

	public static Comparator<ValueWithLabel> byLabel() {
		// Labels equal but for case are ordered by id, so the result does not depend on the listed
		// order.
		return Comparator.comparing(ValueWithLabel::getLabel, String.CASE_INSENSITIVE_ORDER)
				.thenComparing(ValueWithLabel::getId);
	}

	/**
	 * Keeps the order in which the options were listed.
	 */
	public static Comparator<ValueWithLabel> none() {
		// Everything compares equal; List.sort is stable, so the listed order stays.
		return (a, b) -> 0;
	}
}
