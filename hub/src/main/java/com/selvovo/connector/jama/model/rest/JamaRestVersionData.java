package com.selvovo.connector.jama.model.rest;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Gson placeholder for JSON response of a rest request to retrieve the versions of an item.
 * 
 * 
 */
public class JamaRestVersionData {

	/**
	 * The versions list is read from the "data" key.
	 */
	@SerializedName("data")
	private List<JamaRestVersion> versions;

	@NonNull
	public List<JamaRestVersion> getVersions() {
		if (versions == null) {
			return ImmutableList.of();
		}
		return ImmutableList.copyOf(versions);
	}
}
