package com.selvovo.connector.cherwell.servicemanagement.model;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;

/**
 * Request payload for a business object search; schema is never requested.
 */
public class BusinessObjectSearchRequest {

	// The business object type to search for
	private final String busObId;
	// Should we include all fields
	private final boolean includeAllFields;
	// Should we include schema in result?
	private final boolean includeSchema;
	private final List<BusinessObjectSearchFilter> filters;

	/**
	 *
	 * @param type
	 *            type of business object to get results from
	 * @param includeAllFields
	 *            should all fields be included in results
	 */
	public BusinessObjectSearchRequest(ValueWithLabel type, boolean includeAllFields,
			List<BusinessObjectSearchFilter> filters) {
		this(type.getId(), includeAllFields, filters);
	}

	protected BusinessObjectSearchRequest(String busObId, boolean includeAllFields) {
		this(busObId, includeAllFields, ImmutableList.<BusinessObjectSearchFilter> of());
	}

	protected BusinessObjectSearchRequest(String busObId, boolean includeAllFields,
			List<BusinessObjectSearchFilter> filters) {
		this.busObId = busObId;
		this.includeAllFields = includeAllFields;
		// Always false, so no constructor can ask for the schema.
		this.includeSchema = false;
		this.filters = ImmutableList.copyOf(filters);
	}

	/**
	 * Copy constructor for subclasses.
	 */
	protected BusinessObjectSearchRequest(BusinessObjectSearchRequest other) {
		this.busObId = other.busObId;
		this.includeAllFields = other.includeAllFields;
		this.includeSchema = other.includeSchema;
		// The copy is made so the new request does not share its filter list with the one it came
		// from.
		this.filters = ImmutableList.copyOf(other.filters);
	}

}
