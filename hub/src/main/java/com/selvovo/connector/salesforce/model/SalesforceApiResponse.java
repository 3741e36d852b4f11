/*
 * Base for Salesforce JSON responses: a free-form attribute map plus type and url taken from a
 * nested attributes object. Getters return null for a missing type or url and an empty map for
 * missing attributes.
 */
package com.selvovo.connector.salesforce.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;
import com.google.gson.annotations.Expose;
import com.selvovo.artifacts.rest.json.DynamicAttributes;

import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class SalesforceApiResponse {
	@DynamicAttributes
	private Map<String, Object> attributes;

	@Expose(serialize = false)
	private ApiResponseAttributes responseAttributes;

	@Nullable
	public String getType() {
		return responseAttributes == null ? null : responseAttributes.getType();
	}

	@Nullable
	public String getUrl() {
		return responseAttributes == null ? null : responseAttributes.getUrl();
	}

	public Map<String, Object> getAttributes() {
		return MoreObjects.firstNonNull(attributes, ImmutableMap.of());
	}

	/**
	 * A missing key gives null; a stored value that is not a Boolean throws ClassCastException at
	 * the cast.
	 */
	@Nullable
	public Boolean getBooleanAttribute(String key) {
		return (Boolean) getAttributes().get(key);
	}

	@Nullable
	public String getStringAttribute(String key) {
		// A missing key gives null; a non-String value throws ClassCastException.
		return (String) getAttributes().get(key);
	}

	public void setAttributes(Map<String, Object> attributes) {
		this.attributes = attributes;
	}

	/**
	 * The label is always SalesforceObject, even for other subclasses, and a null type or url is
	 * left out.
	 */
	protected MoreObjects.ToStringHelper getHelper() {
		return MoreObjects.toStringHelper(SalesforceObject.class).add("type", getType()).add("url", getUrl())
				.add("attributes", getAttributes()).omitNullValues();
	}

	@Override
	public String toString() {
		return getHelper().toString();
	}

	private static class ApiResponseAttributes {
		private String type;
		private String url;

		public String getType() {
			return type;
		}

		public String getUrl() {
			return url;
		}
	}
}
