/*
 * Holds one relationship type's id and name as read from JSON; the overriding getters serve both
 * JamaValueWithLabelObject and JamaRestPageVisitorResult.
 */
package com.selvovo.connector.jama.model.rest;

import com.google.gson.annotations.SerializedName;
import com.selvovo.connector.jama.model.JamaValueWithLabelObject;
import com.selvovo.connector.jama.rest.JamaRestPageVisitorResult;

import org.eclipse.jdt.annotation.Nullable;

public class JamaRelationshipType implements JamaValueWithLabelObject, JamaRestPageVisitorResult {

	@SerializedName("id")
	private Long id;
	@SerializedName("name")
	private String name;

	@Override
	@Nullable
	public Long getId() {
		return id;
	}

	@Override
	@Nullable
	public String getName() {
		return name;
	}

}
