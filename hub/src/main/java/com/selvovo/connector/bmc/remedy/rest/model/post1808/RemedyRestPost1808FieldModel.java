/*
 * Holds one field definition as Gson parses it from JSON. SerializedName maps the keys, and
 * alternates are accepted for the data type and display properties. The fields are package-private
 * so the field adapter can read them directly. Both getters throw NullPointerException when their
 * value is missing.
 */
package com.selvovo.connector.bmc.remedy.rest.model.post1808;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRestPost1808FieldModel {
	@Nullable
	String id;
	@SerializedName(value = "name")
	@Nullable
	String fieldDatabaseName;
	@SerializedName(value = "field_option")
	@Nullable
	String fieldOption;
	@SerializedName(value = "data_type", alternate = "datatype")
	@Nullable
	String dataType;
	@Nullable
	RemedyRestFieldLimits limit;
	@SerializedName(value = "disp_prop", alternate = "display_properties")
	@Nullable
	RemedyRestFieldDisplayProperties dispProp;

	public String getId() {
		return checkNotNull(id);
	}

	public String getFieldDatabaseName() {
		return checkNotNull(fieldDatabaseName);
	}
}
