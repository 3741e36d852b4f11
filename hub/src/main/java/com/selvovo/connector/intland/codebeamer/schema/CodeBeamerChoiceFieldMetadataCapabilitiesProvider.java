package com.selvovo.connector.intland.codebeamer.schema;

import com.google.common.base.Strings;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Provides meta-data capability information for choice lists
 * {@link CodeBeamerSingleItemListFieldCreator}, {@link CodeBeamerMultiItemListFieldCreator}, {@link CodeBeamerUpstreamReferenceFieldCreator}.
 */
public class CodeBeamerChoiceFieldMetadataCapabilitiesProvider {
	private static final String KEY_ENUM = "enum";
	private static final String KEY_ARRAY = "array";
	private static final String KEY_ITEMS = "items";
	private static final String KEY_ANY_OF = "anyOf";
	private static final String KEY_TITLE = "title";
	private static final String KEY_PROPERTIES = "properties";
	private static final String KEY_NAME = "name";
	private static final String KEY_VERSION = "version";
	private static final String KEY_OPTIONS_URI = "optionsURI";

	/*
	 * Extended Field considerations for multi-item list:
	 * 
	 * Primary classification facet: type is array.
	 * Secondary classification facet: items have an enum list or an options URI, items are not of user type, not an upstream reference field
	 */
	// TODO: this method could definitely be more specific than relying on title
	static boolean isMultiItemList(Map<?, ?> metadata) {
		// Requires an array type whose items carry an enum list, or else a non-empty options URI;
		// fields whose items are titled User or Role, and upstream reference fields, are handled
		// by other classifiers.
		return isMultiValued(metadata)
				&& (hasItemsEnumList(metadata) || hasOptionsUri(metadata))
				&& !supportsType(metadata, new UserTypeFunction())
				&& !isUpstreamReferenceField(metadata);
	}

	// Primary classification facet: type is not array
	// Secondary classification facet: has an enum list
	static boolean isSingleItemList(Map<?, ?> metadata) {
		return isSingleValued(metadata) && hasEnumList(metadata);
	}

	/*
	 * Field type for multi-select user and group field
	 * 
	 * Primary classification facet: type is array.
	 * Secondary classification facet: Field doesn't support single choice (enum list), has no embedded Name property, has options URI and multi-user type.
	 */
	static boolean isMultiUser(Map<?, ?> metadata) {
		return isMultiValued(metadata)
				&& !hasEnumList(metadata)
				&& hasNoReferenceProperty(metadata)
				&& hasOptionsUri(metadata)
				&& supportsType(metadata, new UserTypeFunction());
	}

	/*
	 * Field type for single select user and group field
	 */
	static boolean isSingleUser(Map<?, ?> metadata) {
		// Unlike isMultiUser this checks neither an options URI nor the items' anyOf titles, so
		// any object-typed field without an enum list and without a Name-titled "name" property
		// matches.
		return !hasEnumList(metadata)
				&& hasNoReferenceProperty(metadata)
				&& isType(metadata, "object");
	}

	// Primary classification facet: type is array
	// Secondary classification facet: items are references with an options uri, not a single-select or multi-select, an upstream reference field
	static boolean isMultiArtifactLink(Map<?, ?> metadata) {
		// Every facet must hold, so a field with nested array items or items carrying a "version"
		// property is never classed as a multi artifact link, even with a matching options URI.
		return isMultiValued(metadata)
				&& !hasEnumList(metadata)
				&& !hasItemsEnumList(metadata)
				&& !hasItemsNested(metadata)
				&& !hasItemsVersion(metadata)
				&& hasReferenceItems(metadata)
				&& hasOptionsUri(metadata)
				&& isUpstreamReferenceField(metadata);
	}

	// Single valued reference field
	static boolean isArtifactLink(Map<?, ?> metadata) {
		// A single-valued field that is an object with a "name" property titled "Name" and whose
		// options URI ends in the field 17 options path.
		return isSingleValued(metadata)
				&& isArtifactReference(metadata)
				&& isUpstreamReferenceField(metadata);

	}

	/**
	 * @return <code>true</code> if {@link #KEY_OPTIONS_URI} key is present and its value is not <code>null</code> or empty.
	 */
	public static boolean hasOptionsUri(Map<?, ?> metadata) {
		Object optionsUri = metadata.get(KEY_OPTIONS_URI);
		// A non-string value such as a number or a map counts as no options URI, the same as a
		// missing key.
		if (optionsUri instanceof String) {
			return !Strings.isNullOrEmpty((String) optionsUri);
		}
		return false;
	}

	/**
	 * Returns <code>true</code> if schema type string is "array", which supports multiple group, role, or user selection.
	 */
	private static boolean isMultiValued(Map<?, ?> metadata) {
		return isType(metadata, KEY_ARRAY);
	}

	/**
	 * Returns <code>true</code> if schema type string is not "array", which signifies a single-selectable field.
	 */
	private static boolean isSingleValued(Map<?, ?> metadata) {
		return !isMultiValued(metadata);
	}

	/**
	 * @return <code>true</code> if "enum" key is present and of type "list".
	 */
	public static boolean hasEnumList(Map<?, ?> metadata) {
		// Only the value's type matters, so an empty enum list still counts as present.
		return metadata.get(KEY_ENUM) instanceof List;
	}

	/**
	 * @return <code>true</code> if the items map has an {@link #KEY_ENUM} key of type list.
	 */
	public static boolean hasItemsEnumList(Map<?, ?> metadata) {
		Object itemsObject = metadata.get(KEY_ITEMS);
		return itemsObject instanceof Map && ((Map<?, ?>) itemsObject).get(KEY_ENUM) instanceof List;
	}

	static boolean supportsGroupOrRole(Map<?, ?> metadata) {
		return supportsType(metadata, new GroupOrRoleTypeFunction());
	}

	/**
	 * @return <code>true</code> if a "version" key is present in the properties of the items map
	 */
	private static boolean hasItemsVersion(Map<?, ?> metadata) {
		Object itemsObject = metadata.get(KEY_ITEMS);
		boolean hasVersion = itemsObject instanceof Map;
		if (hasVersion) {
			Object properties = ((Map<?, ?>) itemsObject).get(KEY_PROPERTIES);
			// A "version" key mapped to null counts as absent.
			hasVersion = properties instanceof Map && ((Map<?, ?>) properties).get(KEY_VERSION) != null;
		}
		return hasVersion;
	}

	/**
	 * @return <code>true</code> if the items map has a "type" key whose value is equal to "array"
	 */
	private static boolean hasItemsNested(Map<?, ?> metadata) {
		Object itemsObject = metadata.get(KEY_ITEMS);
		// Applies the array type test to the items map itself, so only a type of "array" on the
		// items matches.
		return itemsObject instanceof Map && isMultiValued((Map<?, ?>) itemsObject);
	}

	/**
	 * @return <code>true</code> if the items map describes an artifact reference
	 */
	private static boolean hasReferenceItems(Map<?, ?> metadata) {
		Object itemsObject = metadata.get(KEY_ITEMS);
		return itemsObject instanceof Map && isArtifactReference((Map<?, ?>) itemsObject);
	}

	private static boolean isArtifactReference(Map<?, ?> metadata) {
		// A reference is an object type whose "name" property is titled "Name"; both must hold.
		return !hasNoReferenceProperty(metadata) && isType(metadata, "object");
	}

	private static boolean isUpstreamReferenceField(Map<?, ?> metadata) {
		if (hasOptionsUri(metadata)) {
			// The cast holds because hasOptionsUri only returns true for a String value. The
			// pattern must match the whole URI, so any query or trailing text after "options"
			// fails.
			return ((String) metadata.get(KEY_OPTIONS_URI)).matches(".*/field/17/options");
		}
		return false;
	}

	private static boolean supportsType(Map<?, ?> metadata, Function<Object, Boolean> typeFunction) {
		Object items = metadata.get(KEY_ITEMS);
		if (!(items instanceof Map)) {
			return false;
		}
		// check the items type itself
		if (typeFunction.apply(items)) {
			return true;
		}
		// look through type list
		Object anyOf = ((Map<?, ?>) items).get(KEY_ANY_OF);
		// A missing or non-list anyOf gives false; entries that are not maps are skipped by the
		// type functions.
		if (anyOf instanceof List) {
			List<?> anyOfList = ((List<?>) anyOf);
			for (Object type : anyOfList) {
				if (typeFunction.apply(type)) {
					return true;
				}
			}
		}
		return false;
	}

	private static class UserTypeFunction implements Function<Object, Boolean> {

		@Override
		public Boolean apply(@Nullable Object type) {
			if (type instanceof Map) {
				Object titleWithinAnyOf = ((Map<?, ?>) type).get(KEY_TITLE);
				// "Role" is accepted here and by GroupOrRoleTypeFunction, so a role type makes
				// both isMultiUser and supportsGroupOrRole true.
				return "User".equals(titleWithinAnyOf) || "Role".equals(titleWithinAnyOf);
			}
			return false;
		}
	}

	private static class GroupOrRoleTypeFunction implements Function<Object, Boolean> {

		@Override
		public Boolean apply(@Nullable Object type) {
			if (type instanceof Map) {
				Object titleWithinAnyOf = ((Map<?, ?>) type).get(KEY_TITLE);
				return "User Group".equals(titleWithinAnyOf)
						|| "Role".equals(titleWithinAnyOf);
			}
			return false;
		}
	}

	private static boolean hasNoReferenceProperty(Map<?, ?> metadata) {
		Object properties = metadata.get(KEY_PROPERTIES);
		if (!(properties instanceof Map)) {
			// A missing or non-map properties entry means no reference property, so plain fields
			// return true.
			return true;
		}
		Object name = ((Map<?, ?>) properties).get(KEY_NAME);
		if (!(name instanceof Map)) {
			return true;
		}
		return !"Name".equals(((Map<?, ?>) name).get(KEY_TITLE));
	}

	private static boolean isType(Map<?, ?> metadata, String type) {
		// Reads the literal "type" key; a missing key or a non-string value never equals the given
		// type.
		return Objects.equals(metadata.get("type"), type);
	}
}
