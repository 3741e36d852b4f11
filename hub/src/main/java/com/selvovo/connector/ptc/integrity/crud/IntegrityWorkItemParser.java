package com.selvovo.connector.ptc.integrity.crud;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ptc.integrity.model.IntegrityTypeValue;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Reads the "allowedTypes" of relationship field metadata. Each allowed-types item pairs a "from" type with the
 * "to" types that the relationship may point to from it.
 */
public class IntegrityWorkItemParser {

	private static final String ALLOWED_TYPES = "allowedTypes";
	private static final String FROM = "from";
	private static final String TO = "to";

	private IntegrityWorkItemParser() {
	}

	/**
	 * The types a relationship field may point to from the given type, without duplicates; empty when the field
	 * lists none for it.
	 */
	public static List<String> getAllowedToTypes(IntegrityWorkItem fieldMetadata, ValueWithLabel type) {
		// A field without allowedTypes allows no target types at all.
		IntegrityTypeValue allowedTypes = fieldMetadata.getIntegrityTypeValueByName(ALLOWED_TYPES);
		if (allowedTypes == null) {
			return ImmutableList.of();
		}
		// distinct keeps the first occurrence. Items from A to [B, C] and from A to [C, D] give
		// [B, C, D].
		return allowedTypes.getWorkItems().stream()
				.filter(item -> isRelationshipFromType(item, type))
				.flatMap(item -> getToTypes(item).stream())
				.distinct()
				.collect(Collectors.toList());
	}

	/**
	 * Whether the allowed-types item starts from the given type; types are matched by name.
	 */
	public static boolean isRelationshipFromType(IntegrityWorkItem allowedTypesItem, ValueWithLabel type) {
		String fromType = getFromType(allowedTypesItem);
		// The item's type name is compared with both the id and the label, since the server may
		// use either.
		return fromType != null && (fromType.equals(type.getId()) || fromType.equals(type.getLabel()));
	}

	@Nullable
	private static String getFromType(IntegrityWorkItem allowedTypesItem) {
		IntegrityTypeValue from = allowedTypesItem.getIntegrityTypeValueByName(FROM);
		if (from == null) {
			// Without a "from" field the item itself names the type.
			return allowedTypesItem.getId();
		}
		IntegrityWorkItem fromItem = from.getWorkItem();
		// "from" may hold a nested item, whose id names the type, or a plain string.
		return fromItem != null ? fromItem.getId() : from.getStringValue();
	}

	private static List<String> getToTypes(IntegrityWorkItem allowedTypesItem) {
		IntegrityTypeValue to = allowedTypesItem.getIntegrityTypeValueByName(TO);
		if (to == null) {
			return ImmutableList.of();
		}
		// The forms are checked in order: a list of items, then a list of strings, then a single
		// item, then a single string.
		if (!to.getWorkItems().isEmpty()) {
			return to.getItemIds();
		}
		if (!to.getStringValues().isEmpty()) {
			return to.getStringValues();
		}
		IntegrityWorkItem toItem = to.getWorkItem();
		String toType = toItem != null ? toItem.getId() : to.getStringValue();
		// When no form holds a value, the item contributes no types, not a null entry.
		return Objects.isNull(toType) ? ImmutableList.of() : ImmutableList.of(toType);
	}
}
