/*
 * Describes a row of the sys_ui_element table for single-table queries, requesting only the
 * element column and exposing it as a name.
 */
package com.selvovo.connector.servicenow.servicedesk.model;

import static com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskValueRetriever.retrieveValueFromObjectWithDefaultValue;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;
import com.selvovo.connector.servicenow.servicedesk.model.ResultList.SysUiElementList;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class ServiceDeskSysUiElement extends SingleTableStandardQueryRecord<SysUiElementList> {

	private static final List<String> FIELDS = ImmutableList.of("element");

	/**
	 * Held as Object because the element may arrive as a plain string or as a map with a value
	 * entry; getName unwraps either and turns an empty string into null.
	 */
	@SerializedName("element")
	private Object name;

	public @Nullable
	String getName() {
		return retrieveValueFromObjectWithDefaultValue(name, null);
	}

	@Override
	public @NonNull
	Class<SysUiElementList> getListClass() {
		return SysUiElementList.class;
	}

	@Override
	public @NonNull
	String getTableName() {
		return "sys_ui_element";
	}

	@Override
	protected @NonNull
	List<String> getFieldNames() {
		return FIELDS;
	}
}
