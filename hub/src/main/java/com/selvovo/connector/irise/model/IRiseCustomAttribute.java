/*
 * Holds one group of custom attribute values for a requirement: a map from attribute name to a
 * list of values, with an optional category name. Gson fills the fields by their serialized names,
 * and the public constructors copy the given map into an immutable one. The getters never return
 * null for collections and treat a missing map or key as empty. getAllValues drops null and empty
 * strings. getFirstValue builds on getAllValues and takes its first remaining value.
 */
package com.selvovo.connector.irise.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Custom attribute values of a requirement, keyed by attribute name and grouped
 * under an optional category name.
 */
public class IRiseCustomAttribute {
	@SerializedName("categoryName")
	@Nullable
	private String categoryName;

	@SerializedName("attributePairs")
	@Nullable
	private Map<String, List<String>> attributePairs;

	/**
	 * Leaves both fields null; every getter below handles a null map as having no attributes.
	 */
	IRiseCustomAttribute() {

	}

	public IRiseCustomAttribute(@NonNull Map<String, List<String>> attributePairs) {
		this.categoryName = null;
		// ImmutableMap.copyOf throws NullPointerException on a null key or value and copies only
		// the map, so the value lists themselves are shared with the caller.
		this.attributePairs = ImmutableMap.copyOf(attributePairs);
	}

	public IRiseCustomAttribute(@NonNull String categoryName, @NonNull Map<String, List<String>> attributePairs) {
		this.categoryName = categoryName;
		this.attributePairs = ImmutableMap.copyOf(attributePairs);
	}

	@NonNull
	public Set<String> getNames() {
		Set<String> returnValue;
		if (this.attributePairs != null) {
			Set<String> keySet = this.attributePairs.keySet();
			if (keySet != null) {
				returnValue = ImmutableSet.copyOf(keySet);
			} else {
				returnValue = ImmutableSet.of();
			}
		} else {
			returnValue = ImmutableSet.of();
		}

		return returnValue;
	}

	@Nullable
	public String getFirstValue(@Nullable String key) {
		// For values ["", "a", "b"], getAllValues yields ["a", "b"] and this returns "a"; when
		// nothing non-empty remains it returns an empty string, not null.
		return Iterables.getFirst(this.getAllValues(key), "");
	}

	public List<String> getAllValues(@Nullable String key) {
		List<String> returnValue;

		if (key == null) {
			returnValue = ImmutableList.of();
		} else if (this.attributePairs != null) {
			List<String> list = this.attributePairs.get(key);
			if (list == null) {
				returnValue = ImmutableList.of();
			} else {
				// Strings.isNullOrEmpty removes both null entries and empty strings, and the
				// result is a new list, so callers may see fewer values than were stored.
				returnValue = list.stream().filter(value -> !Strings.isNullOrEmpty(value)).collect(Collectors.toList());
			}
		} else {
			returnValue = ImmutableList.of();
		}

		return returnValue;
	}

	@Nullable
	public String getCategory() {
		return this.categoryName;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("categoryName", this.categoryName).add("attributePairs",
				this.attributePairs).toString();
	}
}
