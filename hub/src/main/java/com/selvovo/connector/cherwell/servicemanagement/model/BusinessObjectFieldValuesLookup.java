package com.selvovo.connector.cherwell.servicemanagement.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Request payload for looking up the values of a field on a business object type.
 */
@SuppressWarnings("unused")
public class BusinessObjectFieldValuesLookup {

	// BusObID: The BusObID describing this record
	private final String busObId;
	// FieldId: The field whose values are looked up
	private final String fieldId;

	/**
	 * Sent as is with no copy; the two-argument constructor sends an empty list.
	 */
	private final List<BusinessObjectField> fields;

	/**
	 * Looks up the values of a field with no other field values given.
	 */
	public BusinessObjectFieldValuesLookup(String busObId, String fieldId) {
		this(busObId, fieldId, ImmutableList.<BusinessObjectField> of());
	}

	public BusinessObjectFieldValuesLookup(String busObId, String fieldId, List<BusinessObjectField> fields) {
		this.busObId = busObId;
		this.fieldId = fieldId;
		this.fields = fields;
	}
}
