/*
 * Describes a row of the sys_ui_section table for single-table queries, requesting the name and
 * view columns and exposing both as strings.
 */
package com.selvovo.connector.servicenow.servicedesk.model;

import static com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskValueRetriever.retrieveValueFromObjectWithDefaultValue;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;
import com.selvovo.connector.servicenow.servicedesk.model.ResultList.SysUiSectionList;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class ServiceDeskSysUiSection extends SingleTableStandardQueryRecord<SysUiSectionList> {
	private static final String VIEW = "view";

	private static final List<String> FIELDS = ImmutableList.of("name", VIEW);

	@SerializedName("name")
	private Object name;

	/**
	 * The view column is read as a reference object rather than a plain string, so getView returns
	 * its inner value id, or null when no reference was present.
	 */
	@SerializedName(VIEW)
	private ServiceDeskReferenceValue view;

	public @Nullable
	String getName() {
		return retrieveValueFromObjectWithDefaultValue(name, null);
	}

	public @Nullable
	String getView() {
		return view == null ? null : view.getValue();
	}

	@Override
	public @NonNull
	Class<SysUiSectionList> getListClass() {
		return SysUiSectionList.class;
	}

	@Override
	public @NonNull
	String getTableName() {
		return "sys_ui_section";
	}

	@Override
	protected @NonNull
	List<String> getFieldNames() {
		return FIELDS;
	}
}
