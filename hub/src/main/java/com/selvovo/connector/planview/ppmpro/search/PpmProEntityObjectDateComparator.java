/*
 * Compares wrapped entities on their parsed last-updated dates, in reverse order.
 */
package com.selvovo.connector.planview.ppmpro.search;

import com.google.common.base.Preconditions;

import java.util.Comparator;
import java.util.Date;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Orders entity objects by their last updated date, newest first.
 */
public class PpmProEntityObjectDateComparator implements Comparator<PpmProEntityObjectWithDate> {
	@Override
	public int compare(@Nullable PpmProEntityObjectWithDate entityObject1,
			@Nullable PpmProEntityObjectWithDate entityObject2) {

		// Null arguments are rejected by checkNotNull with a NullPointerException rather than
		// ordered.
		Date date1 = Preconditions.checkNotNull(entityObject1).getLastUpdatedDate();
		Date date2 = Preconditions.checkNotNull(entityObject2).getLastUpdatedDate();

		// If date1 is later, date2.compareTo(date1) is negative, so entityObject1 sorts first.
		return date2.compareTo(date1);
	}
}
