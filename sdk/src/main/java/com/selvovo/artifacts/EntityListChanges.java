package com.selvovo.artifacts;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.StandardField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The changes of a list of entities that are told apart by an id field: entities without a matching id are new,
 * entities whose id is gone are removed, entities with a matching id but other values are changed, and entities
 * with a matching id at another place among the kept ones are reordered.
 */
abstract class EntityListChanges<T extends Entity> {

	private final List<T> allNewValues;
	private final List<T> newValues = new ArrayList<>();
	private final List<T> changedValues = new ArrayList<>();
	private final List<T> removedValues = new ArrayList<>();
	private final List<PositionDelta<T>> reorderedValues = new ArrayList<>();

	EntityListChanges(@Nullable List<T> current, @Nullable List<T> original, StandardField<?> idField) {
		// The list is copied, so later changes to the caller's list do not alter the result. A
		// null list counts as empty.
		this.allNewValues = current == null ? ImmutableList.of() : Collections.unmodifiableList(new ArrayList<>(current));
		List<T> originalValues = original == null ? ImmutableList.of() : original;

		// LinkedHashMap keeps the original order, which the reorder check relies on. With
		// duplicate ids, the later entity replaces the earlier.
		Map<Object, T> originalById = new LinkedHashMap<>();
		// Entities without an id can only be matched by their values.
		List<T> originalWithoutId = new ArrayList<>();
		for (T value : originalValues) {
			Object id = idOf(value, idField);
			if (id == null) {
				originalWithoutId.add(value);
			} else {
				originalById.put(id, value);
			}
		}

		List<Object> keptIds = new ArrayList<>();
		for (T value : allNewValues) {
			Object id = idOf(value, idField);
			if (id != null && originalById.containsKey(id)) {
				keptIds.add(id);
				if (!same(value, originalById.get(id))) {
					changedValues.add(value);
				}
			} else if (id != null || originalWithoutId.stream().noneMatch(originalValue -> same(value, originalValue))) {
				newValues.add(value);
			}
		}
		originalById.forEach((id, value) -> {
			if (!keptIds.contains(id)) {
				removedValues.add(value);
			}
		});
		// An id-less original is removed only when no current entity has the same values.
		for (T value : originalWithoutId) {
			if (allNewValues.stream().noneMatch(currentValue -> same(currentValue, value))) {
				removedValues.add(value);
			}
		}

		// Kept ids in original order, compared slot by slot with keptIds in new order. Original
		// A,B,C and new C,A,B give [A,B,C] against [C,A,B], so all three are reordered.
		List<Object> keptIdsInOriginalOrder = new ArrayList<>(originalById.keySet());
		keptIdsInOriginalOrder.retainAll(keptIds);
		for (int i = 0; i < keptIds.size(); i++) {
			Object id = keptIds.get(i);
			if (!id.equals(keptIdsInOriginalOrder.get(i))) {
				T value = findById(allNewValues, id, idField);
				// Both positions are indexes into the full lists, counting new, removed and
				// id-less entries too.
				reorderedValues.add(new PositionDelta<>(value, originalValues.indexOf(originalById.get(id)),
						allNewValues.indexOf(value)));
			}
		}
	}

	/**
	 * The whole new list.
	 */
	public List<T> getAllNewValues() {
		return allNewValues;
	}

	/**
	 * The entities of the new list that the original did not have, such as those still to be created.
	 */
	public List<T> getNewValues() {
		return Collections.unmodifiableList(newValues);
	}

	/**
	 * The entities of the new list whose values differ from those of the same id in the original.
	 */
	public List<T> getChangedValues() {
		return Collections.unmodifiableList(changedValues);
	}

	public List<T> getRemovedValues() {
		return Collections.unmodifiableList(removedValues);
	}

	public List<PositionDelta<T>> getReorderedValues() {
		return Collections.unmodifiableList(reorderedValues);
	}

	public boolean isEmpty() {
		return newValues.isEmpty() && changedValues.isEmpty() && removedValues.isEmpty() && reorderedValues.isEmpty();
	}

	private static @Nullable Object idOf(Entity entity, StandardField<?> idField) {
		// An entity has no id when its schema lacks the id field or the value is empty.
		if (!entity.getSchema().hasField(idField) || entity.isAttributeEmpty(idField)) {
			return null;
		}
		return entity.getAttribute(idField, Object.class);
	}

	private T findById(List<T> values, Object id, StandardField<?> idField) {
		return values.stream().filter(value -> id.equals(idOf(value, idField))).findFirst()
				.orElseThrow(IllegalStateException::new);
	}

	private static boolean same(Entity a, Entity b) {
		// Two entities are the same when they are equal or when their values are equal.
		return a.equals(b) || a.valueEquals(b);
	}
}
