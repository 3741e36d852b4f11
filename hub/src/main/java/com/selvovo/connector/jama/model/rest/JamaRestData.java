/*
 * Holds the object form of a base response: the list of API versions and a build date kept as
 * text.
 */
package com.selvovo.connector.jama.model.rest;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.types.Dates;

import java.util.Date;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Gson placeholder.
 * 
 * 
 */
public class JamaRestData {

	@SerializedName("apiVersions")
	@Nullable
	private List<JamaRestApiVersion> apiVersions;

	@SerializedName("buildDate")
	@Nullable
	private String buildDate;

	@NonNull
	public List<JamaRestApiVersion> getApiVersions() {
		// Hands out an immutable copy, or an empty list when apiVersions was absent.
		if (apiVersions != null) {
			return ImmutableList.copyOf(apiVersions);
		}
		return ImmutableList.of();
	}

	@Nullable
	public Date getBuildDate() {
		// Parses the stored text again on every call, so each call returns a new Date; a missing
		// build date yields null.
		return buildDate == null ? null : Dates.newDatesBuilder().create().parse(Preconditions.checkNotNull(buildDate));
	}
}
