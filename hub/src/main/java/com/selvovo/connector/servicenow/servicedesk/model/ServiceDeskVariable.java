/*
 * Describes a row of the item_option_new table for single-table queries, requesting sys_name, name
 * and type and exposing each as a string or null.
 */
package com.selvovo.connector.servicenow.servicedesk.model;

import static com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskValueRetriever.retrieveValueFromObjectWithDefaultValue;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;
import com.selvovo.connector.servicenow.servicedesk.model.ResultList.VariableList;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class ServiceDeskVariable extends SingleTableStandardQueryRecord<VariableList> {

	@SerializedName("sys_name")
	private Object sysName;

	@SerializedName("name")
	private Object name;

	@SerializedName("type")
	private Object type;

	@Override
	public @NonNull
	String getTableName() {
		return "item_option_new";
	}

	@Override
	public @NonNull
	Class<VariableList> getListClass() {
		return VariableList.class;
	}

	@Override
	protected @NonNull
	List<String> getFieldNames() {
		// Builds a fresh list on each call; it names the same three columns as the serialized
		// fields.
		return ImmutableList.of("sys_name", "name", "type");
	}

	/**
	 * Answers true to ask for display values; because each field is held as Object, a getter still
	 * copes if the field arrives as a map, reading only its value entry.
	 */
	@Override
	public boolean expandDisplayValues() {
		return true;
	}

	public @Nullable
	String getSysName() {
		return retrieveValueFromObjectWithDefaultValue(sysName, null);
	}

	public @Nullable
	String getName() {
		return retrieveValueFromObjectWithDefaultValue(name, null);
	}

	public @Nullable
	String getType() {
		return retrieveValueFromObjectWithDefaultValue(type, null);
	}

}
