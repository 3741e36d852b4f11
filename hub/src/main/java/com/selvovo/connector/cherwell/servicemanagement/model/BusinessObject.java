package com.selvovo.connector.cherwell.servicemanagement.model;

import static com.google.common.base.MoreObjects.firstNonNull;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The wrapper object for the JSON format when returning a 'record' Such requests include: - Save Business Object -
 * Retrieve Business Object - Search for Business Objects with results
 */
public class BusinessObject extends BusinessObjectHandle {

	// BusObID: The BusObID describing this record
	private final String busObId;
	@Nullable
	private final List<BusinessObjectField> fields;
	/**
	 * Never read in Java; it is set so the "Save Business Object" payload always carries
	 * persist=true.
	 */
	@SuppressWarnings("unused")
	private final boolean persist;

	/**
	 * Constructor for "Save Business Object" payload.
	 *
	 * @param type
	 *            the type of object.
	 * @param formattedId
	 *            the formatted Id of the object or null if one is to be assigned.
	 * @param recordId
	 *            the record id of the object or null if none.
	 */
	public BusinessObject(ValueWithLabel type, @Nullable String formattedId, @Nullable String recordId,
			List<BusinessObjectField> fields) {
		super(formattedId, recordId);
		this.busObId = type.getId();
		// Copies the list so later changes to the caller's list cannot alter the payload; the copy
		// fails if the list or any element is null.
		this.fields = ImmutableList.copyOf(fields);
		this.persist = true;
	}

	public List<BusinessObjectField> getFields() {
		// The field can still be null when Gson builds the object from a response, because that
		// skips the constructor.
		return firstNonNull(fields, ImmutableList.of());
	}
}
