/*
 * Reads status and location from the nested meta object instead of the top-level fields inherited
 * from JamaStatusAndLocationResponse, and carries a list of JamaWebLink entries under data.
 */
package com.selvovo.connector.jama.model.rest;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Gson placeholder for the JSON response of a rest request.
 * 
 * 
 */
public class JamaRestMetaResponse extends JamaStatusAndLocationResponse {

	@Nullable
	private JamaRestMeta meta;
	@Nullable
	private List<JamaWebLink> data;

	@Override
	@Nullable
	public String getLocation() {
		if (meta != null) {
			return meta.getLocation();
		}
		return null;
	}

	@Override
	@Nullable
	public String getStatus() {
		if (meta != null) {
			return meta.getStatus();
		}
		return null;
	}

	@NonNull
	public List<JamaWebLink> getData() {
		// An absent data array gives an empty list; otherwise an immutable copy is returned.
		return data == null ? ImmutableList.<JamaWebLink> of() : ImmutableList.copyOf(data);
	}
}
