/*
 * Data model for one template or release variable, filled from JSON by Gson, with a revision
 * number derived from its key, type and stored value.
 */
package com.selvovo.connector.xebialabs.xlrelease.model;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class XlReleaseField {

	@SerializedName("id")
	@Nullable
	private String templateVariableId;
	@Nullable
	private String key;
	@Nullable
	private String label;
	@Nullable
	private String type;
	@Nullable
	private Object value;
	@Nullable
	private Boolean requiresValue;
	@Nullable
	private Object valueProvider;

	@Nullable
	public String getTemplateVariableId() {
		return templateVariableId;
	}

	@Nullable
	public String getKey() {
		return key;
	}

	@Nullable
	public String getLabel() {
		return label;
	}

	@Nullable
	public String getType() {
		return type;
	}

	@Nullable
	public Object getValue() {
		// A collection value comes back as a new list with nulls and repeats removed, in
		// first-seen order, so [a, null, a, b] yields [a, b]; any other value is returned
		// unchanged.
		if (value instanceof Collection) {
			return ((Collection<?>) value).stream().filter(Objects::nonNull).distinct().collect(Collectors.toList());
		}
		return value;
	}

	/**
	 * Throws NullPointerException when the JSON carried no requiresValue.
	 */
	public Boolean isRequired() {
		return checkNotNull(requiresValue);
	}

	@Nullable
	public Object getValueProvider() {
		return valueProvider;
	}

	/**
	 * Hashes the raw stored value, not the cleaned getValue() list; with all three fields null the
	 * result is 31*31*31 = 29791.
	 */
	public long calculateRevision() {
		final int prime = 31;
		long result = 1;
		result = prime * result + ((key == null) ? 0 : checkNotNull(key).hashCode());
		result = prime * result + ((type == null) ? 0 : checkNotNull(type).hashCode());
		result = prime * result + ((value == null) ? 0 : checkNotNull(value).hashCode());
		return result;
	}

}
