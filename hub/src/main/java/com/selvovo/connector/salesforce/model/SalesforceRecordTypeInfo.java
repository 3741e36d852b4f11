/*
 * Record type entry with availability and master flags; it converts to a pair with the record type
 * id as the value and the name as the label.
 */
package com.selvovo.connector.salesforce.model;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import org.eclipse.jdt.annotation.NonNull;

public class SalesforceRecordTypeInfo implements ValueWithLabels.ToValueWithLabel {
	private boolean available;
	private boolean master;
	private String name;
	private String recordTypeId;

	@NonNull
	@Override
	public ValueWithLabel toValueWithLabel() {
		return ValueWithLabel.create(recordTypeId, name);
	}

	public boolean isAvailable() {
		return available;
	}

	public boolean isMaster() {
		return master;
	}

	public String getName() {
		return name;
	}

	public String getRecordTypeId() {
		return recordTypeId;
	}
}
