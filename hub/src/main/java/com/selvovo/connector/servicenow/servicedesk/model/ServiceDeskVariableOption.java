/*
 * Describes a row of the sc_item_option table for single-table queries, pairing the variable
 * reference in item_option_new with the value given for it.
 */
package com.selvovo.connector.servicenow.servicedesk.model;

import static com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskValueRetriever.retrieveValueFromObjectWithDefaultValue;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;
import com.selvovo.connector.servicenow.servicedesk.model.ResultList.VariableOptionList;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class ServiceDeskVariableOption extends SingleTableStandardQueryRecord<VariableOptionList> {

	@SerializedName("value")
	private Object value;

	/**
	 * Package-visible so tests can set it directly, either with a string or with a map holding a
	 * value entry.
	 */
	@SerializedName("item_option_new")
	@VisibleForTesting
	Object itemOptionNew;

	@Override
	public @NonNull
	String getTableName() {
		return "sc_item_option";
	}

	@Override
	public @NonNull
	Class<VariableOptionList> getListClass() {
		return VariableOptionList.class;
	}

	@Override
	protected @NonNull
	List<String> getFieldNames() {
		return ImmutableList.of("item_option_new", "value");
	}

	public @Nullable
	String getValue() {
		// Falls back to an empty string rather than null when the value is missing or empty, or is
		// neither a string nor a map.
		return retrieveValueFromObjectWithDefaultValue(value, "");
	}

	public @Nullable
	String getVariable() {
		return retrieveValueFromObjectWithDefaultValue(itemOptionNew, "");
	}

}
