/*
 * Holds a user from the API. The JSON real_name fills name and the JSON name fills username, so
 * the two fields must not be swapped.
 */
package com.selvovo.connector.mozilla.bugzilla.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class BugzillaUser extends BugzillaConvertableModel {
	long id;

	@SerializedName(value = "real_name")
	@Nullable
	String name;

	@Nullable
	String email;

	@SerializedName(value = "name")
	@Nullable
	String username;
}
