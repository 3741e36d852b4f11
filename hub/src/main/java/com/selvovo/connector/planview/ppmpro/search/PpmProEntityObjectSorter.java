package com.selvovo.connector.planview.ppmpro.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.connector.planview.ppmpro.model.PpmProEntityObject;

import java.util.Date;
import java.util.List;

/**
 * Utility class which is used to sort entity objects retrieved from ppm pro server by date.
 */
public class PpmProEntityObjectSorter {

	/**
	 * Each date is parsed once per object rather than on every comparison; the result is
	 * immutable.
	 */
	public static List<PpmProEntityObject> sort(List<PpmProEntityObject> results, Field<Date> lastUpdatedField) {
		return results
				.stream()
				.map(result -> new PpmProEntityObjectWithDate(result, lastUpdatedField))
				.sorted(new PpmProEntityObjectDateComparator())
				.map(entityObjectWithDate -> entityObjectWithDate.getEntityObject())
				.collect(ImmutableList.toImmutableList());
	}

}
