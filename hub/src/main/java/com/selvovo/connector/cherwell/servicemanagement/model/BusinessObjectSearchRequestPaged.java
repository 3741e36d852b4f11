package com.selvovo.connector.cherwell.servicemanagement.model;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;

/**
 * Search payload that fetches results one page at a time, sorted ascending by one field.
 */
public class BusinessObjectSearchRequestPaged extends BusinessObjectSearchRequest {

	// The OFFSET column
	@SerializedName("pageNumber")
	private int recordOffset;
	// The number of rows fetched from the database in each iteration.
	private final int pageSize;

	// The fields to include in search result
	private final List<String> fields;

	// The fields used to specify sorting
	private final List<Sorting> sorting;

	/**
	 *
	 * @param type
	 *            type of business object to get results from
	 * @param fields
	 *            the fields to include in results
	 * @param sortFieldId
	 *            the id of the field to sort by
	 */
	public BusinessObjectSearchRequestPaged(ValueWithLabel type, List<String> fields, String sortFieldId) {
		super(type.getId(), /* Parent: Should all fields be included? */false);
		// Paging starts at 1, not 0.
		this.recordOffset = 1;
		this.pageSize = getPageSize();
		this.fields = ImmutableList.copyOf(fields);
		this.sorting = ImmutableList.of(new Sorting(sortFieldId));
	}

	public BusinessObjectSearchRequestPaged(ValueWithLabel type, List<String> fields, String sortFieldId,
			List<BusinessObjectSearchFilter> filters) {
		super(type.getId(), /* Parent: Should all fields be included? */false, filters);
		this.recordOffset = 1;
		this.pageSize = getPageSize();
		this.fields = ImmutableList.copyOf(fields);
		this.sorting = ImmutableList.of(new Sorting(sortFieldId));
	}

	/**
	 * Copy constructor
	 */
	public BusinessObjectSearchRequestPaged(BusinessObjectSearchRequestPaged other) {
		super(other);
		this.recordOffset = other.recordOffset;
		// The page size is read again from the system property rather than copied from the other
		// request.
		this.pageSize = getPageSize();
		this.fields = ImmutableList.copyOf(other.fields);

		this.sorting = ImmutableList.copyOf(other.sorting);
	}

	/**
	 * Create the payload for the next page of results.
	 */
	public static BusinessObjectSearchRequestPaged getNextPagePayload(BusinessObjectSearchRequestPaged previousRequest) {
		BusinessObjectSearchRequestPaged nextRequest = new BusinessObjectSearchRequestPaged(previousRequest);
		// With the default page size of 200, the offsets run 1, 201, 401 and so on.
		nextRequest.recordOffset = previousRequest.recordOffset + previousRequest.pageSize;
		return nextRequest;
	}

	/**
	 * Supporting class for the representation of a sorting
	 */
	@SuppressWarnings("unused")
	private static class Sorting {
		// FieldID: The id of the Field to be sorted
		private final String fieldId;
		// SortDirection: 0 = Ascending, 1 = Descending
		private final int sortDirection = 0;

		public Sorting(String sortFieldId) {
			this.fieldId = sortFieldId;
		}
	}

	private static int getPageSize() {
		// The system property changes the page size; if it is unset or not an integer, 200 is
		// used.
		return Integer.getInteger("service.management.test.page.size", 200);
	}

}
