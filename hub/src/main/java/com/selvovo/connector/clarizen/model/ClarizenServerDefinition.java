/*
 * Reads the app location from the server definition reply, giving an empty string when it is
 * absent.
 */
package com.selvovo.connector.clarizen.model;

import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class ClarizenServerDefinition {

	@SerializedName("appLocation")
	@Nullable
	private String appLocation;

	@NonNull
	public String getAppLocation() {
		return Strings.nullToEmpty(appLocation);
	}

}
