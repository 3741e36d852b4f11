/*
 * Computes the difference between a current and a stored list of entities, matching by semantic
 * attribute equality instead of equals. Both directions are computed once in the constructor and
 * kept as immutable lists. Entities compare equal when every shared field that passes the filter
 * is equal according to AttributeSemanticEqualityComparator.
 */
package com.selvovo.hub.artifact;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class EntityListDelta<E extends Entity> {

	private final AttributeSemanticEqualityComparator comparator;
	private final List<E> newValues;
	private final List<E> removedValues;
	/**
	 * Restricts which shared fields decide a match; the three-argument constructor accepts every
	 * field.
	 */
	private Predicate<Field<?>> fieldFilter;

	public EntityListDelta(AttributeSemanticEqualityComparator comparator, List<E> current, List<E> stored) {
		this(comparator, f -> true, current, stored);
	}

	public EntityListDelta(AttributeSemanticEqualityComparator comparator, Predicate<Field<?>> fieldFilter,
			List<E> current,
			List<E> stored) {
		this.comparator = checkNotNull(comparator);
		this.fieldFilter = checkNotNull(fieldFilter);
		newValues = listDifference(current, stored);
		removedValues = listDifference(stored, current);
	}

	/**
	 * Each entity in toSubtract removes at most its first match, so duplicates count. For example,
	 * values [A, A, B] minus [A] gives [A, B]. Matching tries every pair, so cost grows with the
	 * product of the list sizes times the fields.
	 */
	private List<E> listDifference(List<E> values, List<E> toSubtract) {
		List<E> difference = new ArrayList<>(values);
		for (E entity : toSubtract) {
			matchingEntity(difference, entity).ifPresent(c -> difference.remove(c));
		}
		return ImmutableList.copyOf(difference);
	}

	private Optional<E> matchingEntity(List<E> list, E toFind) {
		return list.stream().filter(l -> valuesEqual(l, toFind)).findFirst();
	}

	/**
	 * Only fields present in both schemas and accepted by fieldFilter are compared. If none
	 * remain, IllegalStateException is thrown and the delta cannot be built. The same instance
	 * appearing in both lists also fails, because the comparator rejects identical arguments.
	 */
	private boolean valuesEqual(E first, E second) {
		Set<Field<?>> fields =
				Sets.intersection(
						FieldIterable
								.from(first.getSchema())
								.toSet(),
						FieldIterable
								.from(second.getSchema())
								.toSet())
						.stream()
						.filter(fieldFilter)
						.collect(Collectors.toSet());

		checkState(!fields.isEmpty(), "No fields available for comparison.");
		return fields
				.stream()
				.allMatch(field -> comparator.attributesEqual(first, second, field));
	}

	/**
	 * True when every current entity found a stored match and vice versa.
	 */
	public boolean isEmpty() {
		return newValues.isEmpty() && removedValues.isEmpty();
	}

	public List<E> getNewValues() {
		return newValues;
	}

	public List<E> getRemovedValues() {
		return removedValues;
	}
}
