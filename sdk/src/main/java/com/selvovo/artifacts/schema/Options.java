package com.selvovo.artifacts.schema;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.types.StandardOptionTag;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The values a field with options may take, in order.
 */
public final class Options implements Iterable<ValueWithLabel> {

	private final List<ValueWithLabel> values;

	private Options(Collection<ValueWithLabel> values) {
		// Copied into an immutable list that keeps the given order; a null value makes the copy
		// throw.
		this.values = ImmutableList.copyOf(values);
	}

	public static Options create(ValueWithLabel... values) {
		return new Options(ImmutableList.copyOf(values));
	}

	public static Options create(Collection<ValueWithLabel> values) {
		return new Options(values);
	}

	public boolean contains(ValueWithLabel value) {
		return values.contains(value);
	}

	/**
	 * Linear scan in option order; if several values share an id, only the first is ever returned.
	 */
	public @Nullable ValueWithLabel getValueById(String id) {
		for (ValueWithLabel value : values) {
			if (value.getId().equals(id)) {
				return value;
			}
		}
		return null;
	}

	/**
	 * @throws IllegalArgumentException
	 *             if there is no value with the given id
	 */
	public ValueWithLabel getValueByIdChecked(String id) {
		ValueWithLabel value = getValueById(id);
		if (value == null) {
			throw new IllegalArgumentException(MessageFormat.format("No option with id {0}", id));
		}
		return value;
	}

	/**
	 * The only value with the given label, or {@code null} if there is none or several.
	 */
	public @Nullable ValueWithLabel getUniqueValueByLabel(String label) {
		// All matches are collected rather than stopping at the first, so a label shared by two
		// values gives null instead of an arbitrary one.
		List<ValueWithLabel> matching = values.stream().filter(v -> v.getLabel().equals(label))
				.collect(Collectors.toList());
		return matching.size() == 1 ? matching.get(0) : null;
	}

	/**
	 * @throws IllegalArgumentException
	 *             if there is no value or several values with the given label
	 */
	public ValueWithLabel getUniqueValueByLabelChecked(String label) {
		ValueWithLabel value = getUniqueValueByLabel(label);
		if (value == null) {
			throw new IllegalArgumentException(MessageFormat.format("No unique option with label {0}", label));
		}
		return value;
	}

	public List<ValueWithLabel> getValuesByTag(StandardOptionTag tag) {
		Preconditions.checkNotNull(tag, "Must provide a tag");
		// A null tag fails here instead of inside hasTag; the result keeps option order and cannot
		// be changed.
		return values.stream().filter(v -> v.hasTag(tag)).collect(ImmutableList.toImmutableList());
	}

	public ValueWithLabel get(int index) {
		return values.get(index);
	}

	public boolean isEmpty() {
		return values.isEmpty();
	}

	public int size() {
		return values.size();
	}

	public Stream<ValueWithLabel> stream() {
		return values.stream();
	}

	/**
	 * Hands out the internal list itself, which is immutable, so callers cannot change the options
	 * through it.
	 */
	public List<ValueWithLabel> toList() {
		return values;
	}

	@Override
	public Iterator<ValueWithLabel> iterator() {
		return values.iterator();
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		// Equal only to options with the same values in the same order.
		return obj instanceof Options && values.equals(((Options) obj).values);
	}

	@Override
	public int hashCode() {
		return values.hashCode();
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
