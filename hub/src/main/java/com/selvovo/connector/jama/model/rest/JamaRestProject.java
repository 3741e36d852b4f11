package com.selvovo.connector.jama.model.rest;

import com.google.gson.annotations.SerializedName;
import com.selvovo.connector.jama.model.JamaProject;

import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Gson placeholder for the JSON response of a REST get or list projects request.
 * 
 * 
 */
public class JamaRestProject extends JamaProject {

	@SerializedName("fields")
	private Map<String, String> fields;

	/**
	 * Project name taken from the "fields" map under "name".
	 */
	@Override
	@Nullable
	public String getName() {
		// Null when "name" is missing; throws NullPointerException if the whole "fields" map is
		// absent.
		return fields.get("name");
	}

}
