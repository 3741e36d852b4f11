package com.selvovo.connector.qasymphony.qtestmanager.search;

import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonySubobject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A generic collection of the "subobjects" related to qTest Manager objects.
 * <p>
 * A subobject is related to some qTest Manager object, not directly as a field, but because the subobject makes
 * reference to the object. For example, comments have the ID of the object that they are commenting on. The ID of that
 * related object will be used as the key of the "subobject map".
 * <p>
 * A typical example of when you would use a QaSymphonySubobjectCollection is when making a query to the qTest Manager
 * API that includes not only the objects of interest, but some of their subobjects. A quick loop over the objects
 * returned by the query would allow you to populate this subobject collection. With the collection populated, any time
 * that an object of interest is being converted to an artifact, you can retrieve its related subobjects with a simple
 * call to {@link #getSubobjects(Long)}.
 */

public class QaSymphonySubobjectCollection<T extends QaSymphonySubobject> {
	private final Map<Long, List<T>> subobjectMap = new HashMap<>();
	private final Set<Long> subobjectIds = new HashSet<>();

	/**
	 * A subobject with a null ID is never reported as contained, so such subobjects cannot be
	 * deduplicated.
	 */
	public boolean contains(T subobject) {
		Long subobjectId = subobject.getId();
		if (subobjectId != null) {
			return subobjectIds.contains(subobjectId);
		} else {
			return false;
		}
	}

	/**
	 * Duplicates are not rejected here; callers check contains first if they need uniqueness.
	 */
	public void add(Long objectId, T subobject) {
		List<T> subobjects = subobjectMap.computeIfAbsent(objectId, key -> new ArrayList<>());
		subobjects.add(subobject);

		Long subobjectId = subobject.getId();
		if (subobjectId != null) {
			subobjectIds.add(subobjectId);
		}
	}

	/**
	 * Returns the subobjects related to a specific object.
	 * <p>
	 * The results are sorted in ascending order by subobject ID. Subobjects with no ID will be placed at the end of the
	 * list. If a particular object has no subobjects, this method will return an empty list.
	 */
	public List<T> getSubobjects(Long objectId) {
		List<T> subobjects = subobjectMap.get(objectId);

		if (subobjects == null) {
			// The shared empty list is immutable, so the sort below must not add to it; sorting an
			// empty list leaves it untouched.
			subobjects = Collections.emptyList();

		}

		Comparator<Long> subobjectIdComparator = Comparator.nullsLast(Comparator.naturalOrder());
		Comparator<T> subobjectComparator = Comparator.comparing(QaSymphonySubobject::getId, subobjectIdComparator);

		// Sorts the stored list in place on every call, so callers receive the live list, not a
		// copy.
		Collections.sort(subobjects, subobjectComparator);
		return subobjects;
	}
}
