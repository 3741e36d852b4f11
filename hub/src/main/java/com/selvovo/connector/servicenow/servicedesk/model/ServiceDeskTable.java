/*
 * Describes a row of the sys_db_object table for single-table queries, requesting its label, name
 * and super_class columns. Label and name are unwrapped from a string or a value map, while
 * super_class is a reference whose id is returned. Tables are equal when their names match, so
 * hash-based collections key them by name alone.
 */
package com.selvovo.connector.servicenow.servicedesk.model;

import static com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskValueRetriever.retrieveValueFromObjectWithDefaultValue;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;
import com.selvovo.connector.servicenow.servicedesk.model.ResultList.ServiceDeskTableList;

import java.util.List;
import java.util.Objects;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class ServiceDeskTable extends SingleTableStandardQueryRecord<ServiceDeskTableList> {

	private static final String SUPER_CLASS = "super_class";

	private static final List<String> FIELDS = ImmutableList.of("label", "name", SUPER_CLASS);

	@SerializedName("label")
	private Object label;

	@SerializedName("name")
	private Object name;

	@SerializedName(SUPER_CLASS)
	private ServiceDeskReferenceValue superClass;

	public ServiceDeskTable() {
	}

	@VisibleForTesting
	public ServiceDeskTable(@NonNull String label, @Nullable String name, @Nullable ServiceDeskReferenceValue serviceDeskReferenceValue) {

		this.label = label;
		this.name = name;
		this.superClass = serviceDeskReferenceValue;
	}

	public @Nullable
	String getLabel() {
		return retrieveValueFromObjectWithDefaultValue(label, null);
	}

	public @Nullable
	String getName() {
		return retrieveValueFromObjectWithDefaultValue(name, null);
	}

	public @Nullable
	String getSuperClass() {
		return superClass == null ? null : superClass.getValue();
	}

	@Override
	public String toString() {
		// Prints the raw label and name objects but the unwrapped super class id, along with the
		// inherited sysId.
		return MoreObjects.toStringHelper(this).add("label", label).add("name", name).add("superClass", getSuperClass()).add("sys_id", sysId).toString();
	}

	@Override
	public @NonNull
	Class<ServiceDeskTableList> getListClass() {
		return ServiceDeskTableList.class;
	}

	@Override
	public @NonNull
	String getTableName() {
		return "sys_db_object";
	}

	@Override
	protected @NonNull
	List<String> getFieldNames() {
		return FIELDS;
	}

	@Override
	public boolean equals(Object other) {
		if (other == null || getClass() != other.getClass()) {
			return false;
		} else {
			ServiceDeskTable otherTable = (ServiceDeskTable) other;
			// Only the unwrapped name is compared, so two tables with different labels or sys ids
			// but the same name are equal; two tables whose names are both missing are equal too.
			return Objects.equals(getName(), otherTable.getName());
		}

	}

	@Override
	public int hashCode() {
		// Hashes the same unwrapped name that equals compares, which keeps the two consistent.
		return Objects.hash(getName());
	}
}
