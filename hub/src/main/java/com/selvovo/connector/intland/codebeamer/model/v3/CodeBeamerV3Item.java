/*
 * Work item decoded from json. Its custom fields are looked up by numeric field id and its other
 * standard fields by key. Custom field values are gathered lazily into a map on the first lookup:
 * top-level fields first, then the columns of the first table row. Each lookup result passes
 * through one conversion that turns maps into CodeBeamerV3Object values and lists into lists of
 * them, and turns empty lists or maps into null.
 */
package com.selvovo.connector.intland.codebeamer.model.v3;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.rest.json.DynamicAttributes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3Item {

	@SerializedName("id")
	private String id;

	@SerializedName("version")
	private long version;

	@SerializedName("tracker")
	private CodeBeamerV3Object tracker;

	@SerializedName("ordinal")
	private long ordinal;

	@SerializedName("customFields")
	private @Nullable List<CodeBeamerV3FieldValueDeserialized> customFields;

	@SerializedName("comments")
	private @Nullable List<CodeBeamerV3Object> comments;

	/**
	 * Cache from field id to raw value. It stays null until the first getCustomFieldValue call,
	 * unless the test constructor supplies it.
	 */
	private @Nullable Map<Integer, Object> customFieldValues;

	@DynamicAttributes
	private @Nullable Map<String, Object> otherStandardFields;

	public CodeBeamerV3Item() {
	}

	@VisibleForTesting
	public CodeBeamerV3Item(Map<Integer, Object> customFields, Map<String, Object> standardFields) {
		this.customFieldValues = customFields;
		this.otherStandardFields = standardFields;
	}

	public String getId() {
		return id;
	}

	public long getVersion() {
		return version;
	}

	public CodeBeamerV3Object getTracker() {
		return tracker;
	}

	public long getOrdinal() {
		return ordinal;
	}

	private List<CodeBeamerV3FieldValue> getCustomFieldValues() {
		return customFields != null ? ImmutableList.copyOf(customFields) : ImmutableList.of();
	}

	public List<CodeBeamerV3Object> getComments() {
		return comments != null ? ImmutableList.copyOf(comments) : ImmutableList.of();
	}

	/**
	 * When a map was passed to the test constructor, initialization is skipped and that map is
	 * used as is.
	 */
	public @Nullable Object getCustomFieldValue(int fieldId) {
		if (customFieldValues == null) {
			initializeCustomFieldValues();
		}
		Object value = Preconditions.checkNotNull(customFieldValues).get(fieldId);
		return convertValue(value);
	}

	/**
	 * A field with neither value nor values maps to null; a later duplicate field id replaces an
	 * earlier one.
	 */
	private void initializeCustomFieldValues() {
		// json returns a List of customs field values
		Map<Integer, Object> values = new HashMap<>();
		getCustomFieldValues().forEach(value -> values.put(value.getFieldId(), value.getFieldValue()));
		// Assigned before the table columns are extracted, because they write into this same field
		// through checkNotNull; a column entry therefore overwrites any top-level entry with the
		// same field id.
		customFieldValues = values;

		// the columns of the first table row are added as custom field values too
		extractFirstRowTableColumns();
	}

	/**
	 * reduce keeps the first element, so only one row is used across all tables: with tables A
	 * [r1, r2] and B [r3], only r1's columns are added.
	 */
	private void extractFirstRowTableColumns() {
		// retrieve first rows
		getCustomFieldValues().stream()
				.filter(value -> value.getValues() != null && "TableFieldValue".equals(value.getType())) // NON-NLS-1
				.flatMap(table -> Preconditions.checkNotNull(table.getValues()).stream())
				.reduce((first, second) -> first).ifPresent(mapFirstRow());
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Consumer<Object> mapFirstRow() {
		return firstRowColumns -> ((List) firstRowColumns).forEach(addColumnToCustomFieldValue());
	}

	@SuppressWarnings("unchecked")
	private Consumer<Map<?, ?>> addColumnToCustomFieldValue() {
		// Each column is a map with fieldId, value and values; a fieldId of 7.0 becomes the key 7,
		// and values is stored when value is null.
		return column -> Preconditions.checkNotNull(customFieldValues).put(Integer.valueOf(asString(column.get("fieldId"))), // NON-NLS-1
				Objects.isNull(column.get("value")) ? column.get("values") // NON-NLS-1
				: column.get("value")); // NON-NLS-1
	}

	public @Nullable Object getOtherProperty(String key) {
		Object returnValue;
		if (otherStandardFields != null) {
			returnValue = convertValue(otherStandardFields.get(key));
		} else {
			returnValue = null;
		}
		return returnValue;
	}

	/**
	 * Lists go through convertList; any other value, including null, goes through convertMap.
	 */
	private @Nullable Object convertValue(Object value) {
		if (value instanceof List<?>) {
			List<?> list = (List<?>) value;
			return convertList(list);
		}
		return convertMap(value);
	}

	private @Nullable Object convertList(List<?> list) {
		if (list.isEmpty()) {
			return null;
		}
		// Each element is converted only as a map, so nested lists are returned unchanged.
		return list.stream().map(this::convertMap).collect(Collectors.toList());
	}

	private @Nullable Object convertMap(Object value) {
		if (value instanceof Map<?, ?>) {
			Map<?, ?> map = (Map<?, ?>) value;
			return createObject(map);
		}
		return value;
	}

	private @Nullable CodeBeamerV3Object createObject(Map<?, ?> map) {
		if (map.isEmpty()) {
			return null;
		}
		// asString keeps numeric ids whole; name and type are cast directly, so they must be
		// strings or absent.
		String objectId = asString(map.get("id"));
		String name = (String) map.get("name");
		String type = (String) map.get("type");
		return new CodeBeamerV3Object(objectId, name, type);
	}

	private static String asString(Object v) {
		// A Double too large for a long, such as 1e20, fails the equality check and is written as
		// 1.0E20; null becomes the text null.
		if (v instanceof Double && (((Double) v).longValue() == ((Double) v).doubleValue())) {
			// whole numbers parsed as Double are written without a decimal part
			return String.valueOf(((Double) v).longValue()); // "12345"
		}
		return String.valueOf(v);
	}
}
