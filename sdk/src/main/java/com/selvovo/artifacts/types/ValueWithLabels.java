package com.selvovo.artifacts.types;

import com.google.common.collect.ImmutableList;

import java.util.Arrays;

/**
 * Creates lists of {@link ValueWithLabel} from strings, enums and objects that know their option.
 */
public class ValueWithLabels {

	/**
	 * An object that can be shown as an option.
	 */
	public interface ToValueWithLabel {

		ValueWithLabel toValueWithLabel();
	}

	/** One value per string, with the string as both id and label. */
	public static ImmutableList<ValueWithLabel> fromStrings(Iterable<String> strings) {
		ImmutableList.Builder<ValueWithLabel> values = ImmutableList.builder();
		// A null string fails ValueWithLabel's null check, which fails the whole list.
		for (String string : strings) {
			values.add(ValueWithLabel.create(string));
		}
		return values.build();
	}

	/** One value per constant in declaration order, with the constant's name as id and its text as label. */
	public static <E extends Enum<E>> ImmutableList<ValueWithLabel> fromEnum(Class<E> enumType) {
		ImmutableList.Builder<ValueWithLabel> values = ImmutableList.builder();
		// getEnumConstants returns the constants in declaration order. An enum that implements
		// ToValueWithLabel supplies its own value. Otherwise toString, which defaults to the name,
		// becomes the label.
		for (E constant : enumType.getEnumConstants()) {
			values.add(constant instanceof ToValueWithLabel ? ((ToValueWithLabel) constant).toValueWithLabel()
					: ValueWithLabel.create(constant.name(), constant.toString()));
		}
		return values.build();
	}

	public static ImmutableList<ValueWithLabel> fromObjects(Iterable<? extends ToValueWithLabel> objects) {
		ImmutableList.Builder<ValueWithLabel> values = ImmutableList.builder();
		for (ToValueWithLabel object : objects) {
			values.add(object.toValueWithLabel());
		}
		return values.build();
	}

	public static ImmutableList<ValueWithLabel> fromObjects(ToValueWithLabel... objects) {
		return fromObjects(Arrays.asList(objects));
	}

	/**
	 * Holds only static factories and cannot be instantiated.
	 */
	private ValueWithLabels() {
	}
}
