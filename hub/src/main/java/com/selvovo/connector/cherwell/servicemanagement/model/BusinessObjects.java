/*
 * Holds the business objects of a search result together with a total row count, which stays 0
 * when the response omitted it.
 */
package com.selvovo.connector.cherwell.servicemanagement.model;

import static com.google.common.base.MoreObjects.firstNonNull;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * internal representation of multiple business objects in a search result.
 */
@SuppressWarnings("unused")
public class BusinessObjects {
	@Nullable
	private List<BusinessObject> businessObjects;
	private int totalRows;

	/**
	 * Returns an empty immutable list when the businessObjects key was absent.
	 */
	public List<BusinessObject> getBusinessObjects() {
		return firstNonNull(businessObjects, ImmutableList.<BusinessObject> of());
	}

	public int getTotalRows() {
		return totalRows;
	}
}
