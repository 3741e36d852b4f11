/*
 * Fills a target entity from a fetched item. Each target field that is not marked synthetic is
 * converted from the item: custom fields come from the item's "custom_fields" list, and standard
 * fields come from the attribute with the field's identity, handled according to the field's type.
 * The item's update timestamp then becomes the revision. The overload that takes record links runs
 * that pass first, then sorts the links into the schema's linked-record fields by link type and by
 * which end of the link the entity is on. Everything is static and stateless, and results are
 * written only through the conversion's applyTo calls.
 */
package com.selvovo.connector.aha.convert.values;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.aha.convert.fields.AhaCustomFieldConverterUtility;
import com.selvovo.connector.aha.model.AhaItem;
import com.selvovo.connector.aha.model.AhaLinkDirections;
import com.selvovo.connector.aha.model.AhaLinkTypes;
import com.selvovo.connector.aha.model.AhaRecordLink;
import com.selvovo.connector.aha.schema.AhaAbstractArtifactSchema;
import com.selvovo.connector.aha.schema.AhaFeatureArtifactSchema;
import com.selvovo.connector.aha.schema.AhaFieldProperties;
import com.selvovo.connector.aha.schema.AhaFieldTemplates;
import com.selvovo.connector.aha.schema.AhaIdeaArtifactSchema;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class AhaArtifactBuilder {
	/**
	 * Synthetic fields are skipped entirely. Every remaining field is converted, even when the
	 * item has no attribute for it.
	 */
	public static void applyConversions(ToEntityValueConversion conversion, AhaItem from, Entity target) {
		FieldIterable.from(target).stream()
				.filter(FieldPredicates.not(FieldPredicates.withPropertyValue(AhaFieldProperties.IS_SYNTHETIC, true)))
				.forEach(field -> convertValue(field, conversion, from));
		// REVISION is set from UPDATED_AT on every call, after the field loop, independent of
		// whether UPDATED_AT is itself a target field.
		conversion.convert(from.getAttribute(AhaAbstractArtifactSchema.UPDATED_AT.getIdentity()))
				.applyTo(ArtifactFields.REVISION);
	}

	public static void applyConversions(ToEntityValueConversion conversion, AhaItem from,
			List<AhaRecordLink> linkedRecords, Entity target) {
		// This runs first so the target's ID is read from the entity after the field pass. The
		// link matching needs that ID to tell which end of each link this artifact is on.
		applyConversions(conversion, from, target);
		convertLinkRecords(conversion, linkedRecords,
				target.getAttributeChecked(AhaAbstractArtifactSchema.ID));
	}

	private static void convertLinkRecords(ToEntityValueConversion conversion, List<AhaRecordLink> linkedRecords,
			String retrievedArtifactId) {
		// Each linked-record field receives its own filtered sublist. The list is applied even
		// when it is empty, and one link may land in several fields if several match it.
		for (Field<?> field : AhaAbstractArtifactSchema.LINKED_RECORD_FIELDS) {
			List<AhaRecordLink> specificFieldLinks = extractValuesForField(field, linkedRecords, retrievedArtifactId);
			// The unchecked cast is not verified at run time, so every entry of
			// LINKED_RECORD_FIELDS is expected to hold a list of record links.
			conversion.convert(specificFieldLinks).asListOf(AhaRecordLink.class)
					.applyTo((Field<List<AhaRecordLink>>) field);
		}
	}

	private static List<AhaRecordLink> extractValuesForField(Field<?> field, List<AhaRecordLink> linkedRecords,
			String retrievedArtifactId) {
		List<AhaRecordLink> extractedLinks = new ArrayList<>();
		for (AhaRecordLink linkedRecord : linkedRecords) {
			if (matchesField(linkedRecord, field, retrievedArtifactId)) {
				extractedLinks.add(linkedRecord);
			}
		}
		return extractedLinks;
	}

	/**
	 * Relates-to links match relates-to fields whatever their direction. Otherwise direction is
	 * decided by which end of the link this artifact is: for a link with parent "A1", child "B2"
	 * and type "x", an entity with ID "A1" matches fields with LINKED_ARTIFACT_IS_CHILD and link
	 * type "x". Any other entity ID needs LINKED_ARTIFACT_IS_PARENT instead.
	 */
	private static boolean matchesField(AhaRecordLink linkedRecord, Field<?> field, String retrievedArtifactId) {
		if (matchesRelatesToField(linkedRecord, field)) {
			return true;
		}

		if (linkedRecord.getParentRecordId().equals(retrievedArtifactId)) {
			return AhaLinkDirections.LINKED_ARTIFACT_IS_CHILD.name()
					.equals(field.getProperty(AhaFieldProperties.LINK_DIRECTION))
					&& linkedRecordTypeMatchesFieldType(linkedRecord, field);
		} else {
			return AhaLinkDirections.LINKED_ARTIFACT_IS_PARENT.name()
					.equals(field.getProperty(AhaFieldProperties.LINK_DIRECTION))
					&& linkedRecordTypeMatchesFieldType(linkedRecord, field);
		}
	}

	private static boolean matchesRelatesToField(AhaRecordLink linkedRecord, Field<?> field) {
		// The field's link type ID is read with the checked getter, so every field reaching this
		// test is expected to carry LINK_TYPE_ID.
		return AhaLinkTypes.RELATES_TO.getApiId().equals(field.getPropertyChecked(AhaFieldProperties.LINK_TYPE_ID))
				&& AhaLinkTypes.RELATES_TO.getApiId().equals(linkedRecord.getLinkTypeId());
	}

	private static boolean linkedRecordTypeMatchesFieldType(AhaRecordLink linkedRecord, Field<?> field) {
		// A field without LINK_TYPE_ID yields null here, and the equals test is then false.
		return linkedRecord.getLinkTypeId().equals(field.getProperty(AhaFieldProperties.LINK_TYPE_ID));
	}

	private static void convertValue(Field<?> field, ToEntityValueConversion conversion, AhaItem item) {
		if (isCustomField(field)) {
			convertCustomValue(field, conversion, item);
		} else {
			convertStandardValue(field, conversion, item);
		}
	}

	/**
	 * A field with no IS_CUSTOM_FIELD property counts as standard.
	 */
	private static boolean isCustomField(Field<?> field) {
		return field.hasProperty(AhaFieldProperties.IS_CUSTOM_FIELD)
				&& field.getPropertyChecked(AhaFieldProperties.IS_CUSTOM_FIELD);
	}

	/**
	 * When no matching custom entry with a non-null value exists, the field is left untouched
	 * rather than cleared.
	 */
	private static void convertCustomValue(Field<?> field, ToEntityValueConversion conversion, AhaItem item) {
		Object customAttribute = findMatchingCustomAttributeForField(field, item);
		if (customAttribute != null) {
			// Multi-select, multi-person and multi-link custom fields take their raw value as a
			// list of strings. All other custom values are turned into a string with
			// String.valueOf first.
			if (isMultiSelect(field) || isMultiPersonField(field) || isMultiLinkField(field)) {
				conversion.convert(customAttribute).asListOf(String.class).applyTo(field);
			} else {
				conversion.convert(String.valueOf(customAttribute)).applyTo(field);
			}
		}
	}

	@Nullable
	private static Object findMatchingCustomAttributeForField(Field<?> field, AhaItem source) {
		// Each entry of "custom_fields" is a map whose "key" names the custom field and whose
		// value sits under "value", or under "body" for rich text.
		List<Map<String, Object>> customAttributes = source.getListOfMapAttributes("custom_fields");
		String valueKey = getKeyForCustomAttributeValue(field);
		if (customAttributes != null) {
			// The first entry wins whose key equals the field's API ID and whose value under the
			// chosen key is non-null. An entry with the right key but a null value is passed over.
			return customAttributes.stream().filter(attribute -> getApiIdFromFieldIdentity(field).equals(attribute.get("key")))
					.filter(attribute -> attribute.get(valueKey) != null).map(attribute -> attribute.get(valueKey))
					.findFirst().orElse(null);
		}
		return null;
	}

	private static String getKeyForCustomAttributeValue(Field<?> field) {
		// Rich-text custom values are read from "body" and all others from "value".
		return field.getType().equals(RichText.class) ? "body" : "value";
	}

	private static String getApiIdFromFieldIdentity(Field<?> field) {
		// The API ID is the identity with the custom-field prefix cut off by length, so an
		// identity of the prefix followed by "score" gives "score". The prefix itself is not
		// checked.
		return field.getIdentity().substring(AhaCustomFieldConverterUtility.CUSTOM_FIELD_PREFIX.length());
	}

	/**
	 * The order of the branches matters: rich text first, then map-valued single values, then
	 * tags, then list-of-option multi-selects, and anything else is passed through raw.
	 */
	private static void convertStandardValue(Field<?> field, ToEntityValueConversion conversion, AhaItem item) {
		String id = field.getIdentity();
		if (isRichTextField(field)) {
			// A standard rich-text attribute is a map whose "body" entry holds the text. A missing
			// map leaves the field untouched.
			convertFromNestedMapAttribute(field, conversion, item, id, "body");
		} else if (isValueWithLabelFieldWithNestedAttributes(field) || isArtifactLink(field) 
				|| isPersonHandleField(field)) {
			// These values are passed as the whole map, which is the input type taken by the
			// map-based converters in this package; they read the map's "id".
			conversion.convert(item.getMapAttribute(id)).asMapOf(String.class, Object.class).applyTo(field);
		} else if (isTags(field)) {
			conversion.convert(item.getListAttribute(id)).asListOf(String.class).applyTo(field);
		} else if (isMultiSelect(field)) {
			conversion.convert(item.getListAttribute(id)).asListOfMap(String.class, Object.class).applyTo(field);
		} else {
			// This branch takes plain values, and also the three ValueWithLabel fields excluded
			// from the nested-map case unless they carry the tags template.
			conversion.convert(item.getAttribute(id)).applyTo(field);
		}
	}

	private static boolean isRichTextField(Field<?> field) {
		return field.getType().equals(RichText.class);
	}

	private static void convertFromNestedMapAttribute(Field<?> field, ToEntityValueConversion conversion, AhaItem item,
			String id, String nestedId) {
		Map<String, Object> fieldValues = item.getMapAttribute(id);
		if (fieldValues != null) {
			conversion.convert(fieldValues.get(nestedId)).applyTo(field);
		}
	}

	private static boolean isValueWithLabelFieldWithNestedAttributes(Field<?> field) {
		// PRODUCT, VISIBILITY and PROGRESS_SOURCE are ValueWithLabel fields kept out of the map
		// branch, so their attribute is converted as it stands.
		return field.getType().equals(ValueWithLabel.class) && !AhaAbstractArtifactSchema.PRODUCT.equals(field)
				&& !AhaIdeaArtifactSchema.VISIBILITY.equals(field)
				&& !AhaFeatureArtifactSchema.PROGRESS_SOURCE.equals(field);
	}

	private static boolean isTags(Field<?> field) {
		// A field with no template is never treated as tags.
		return field.getFieldTemplate() != null
				&& Preconditions.checkNotNull(field.getFieldTemplate()).equals(AhaFieldTemplates.TAGS);
	}

	private static boolean isMultiSelect(Field<?> field) {
		// A List field without a component type makes checkNotNull throw NullPointerException
		// here, rather than returning false.
		return field.getType().equals(List.class)
				&& Preconditions.checkNotNull(field.getComponentType()).equals(ValueWithLabel.class);
	}

	private static boolean isArtifactLink(Field<?> field) {
		return field.getType().equals(ArtifactLink.class);
	}

	private static boolean isPersonHandleField(Field<?> field) {
		return field.getType().equals(PersonHandle.class);
	}

	private static boolean isMultiPersonField(Field<?> field) {
		// The class is on the left, so a field with no component type simply yields false.
		return PersonHandle.class.equals(field.getComponentType());
	}
	
	private static boolean isMultiLinkField(Field<?> field) {
		return ArtifactLink.class.equals(field.getComponentType());
	}
}
