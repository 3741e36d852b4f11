/*
 * Gson binds one field's JSON description to these package-private fields, which
 * RemedyRestPre1808Field reads directly. The JSON "enum" key is mapped to options because enum is
 * a reserved Java word.
 */
package com.selvovo.connector.bmc.remedy.rest.model.pre1808;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRestPre1808FieldModel {

	@Nullable
	String type;
	@Nullable
	String format;
	boolean required;
	@Nullable
	Double minimum;
	@Nullable
	Double maximum;
	@Nullable
	Integer maxLength;
	@Nullable
	@SerializedName("enum")
	List<String> options;
}
