/*
 * Builds an update payload from an artifact delta. It keeps changed fields that are writable, not
 * synthetic and not linked-record fields, writes each into one new item, and nests that item under
 * the identity derived from the artifact's type. Custom fields are gathered into a single
 * "custom_fields" map keyed by API ID. The three estimate and work-done fields lose their
 * "feature_only_" prefix. A null return means nothing remained to send.
 */
package com.selvovo.connector.aha.convert.values;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicate;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.aha.convert.fields.AhaCustomFieldConverterUtility;
import com.selvovo.connector.aha.model.AhaItem;
import com.selvovo.connector.aha.model.AhaItemPayload;
import com.selvovo.connector.aha.model.AhaTypes;
import com.selvovo.connector.aha.schema.AhaAbstractArtifactSchema;
import com.selvovo.connector.aha.schema.AhaFieldProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class AhaPayloadBuilder {
	/**
	 * This prefix is removed from the estimate and work-done identities before they are sent.
	 */
	private static final String FEATURE_ONLY_PREFIX = "feature_only_";

	@Nullable
	public static AhaItemPayload buildPayload(ArtifactDelta delta, ToModelValueConversion conversion) {
		AhaItem item = new AhaItem();
		// A field is kept only if it is writable and not synthetic, so it is dropped when it is
		// either read-only or synthetic.
		List<Field<?>> fieldsForUpdate = delta.getChangedFields().stream().filter(FieldPredicates.and(
				new FieldPredicate[] { FieldPredicates.not(FieldPredicates.readOnly()),
						FieldPredicates.not(FieldPredicates.withPropertyValue(AhaFieldProperties.IS_SYNTHETIC, true)) }))
				.filter(field -> !AhaAbstractArtifactSchema.LINKED_RECORD_FIELDS.contains(field)).collect(
								Collectors.toList());

		// A delta whose only changes are read-only, synthetic or linked-record fields ends here
		// with null.
		if (fieldsForUpdate.isEmpty()) {
			return null;
		}

		fieldsForUpdate.forEach(field -> convertOnto(field, item, conversion));
		AhaItemPayload payload = new AhaItemPayload();
		// The item is nested under a key taken from the artifact's type, so the payload shape
		// depends on what kind of artifact changed.
		payload.setNestedItem(AhaTypes.getTypeFieldIdentity(delta.toArtifact()), item);

		return payload;
	}

	private static void convertOnto(Field<?> field, AhaItem item, ToModelValueConversion conversion) {
		// The custom check comes first, so a custom multi-select goes into the custom_fields map
		// rather than a top-level attribute.
		if (field.hasProperty(AhaFieldProperties.IS_CUSTOM_FIELD)
				&& field.getPropertyChecked(AhaFieldProperties.IS_CUSTOM_FIELD)) {
			setCustomAttribute(field, item, conversion);
		} else if (isMultiSelectField(field)) {
			item.setAttribute(field.getIdentity(), conversion.convertValueOf(field).toListOf(String.class));
		} else if (isEstimateOrWorkDoneField(field)) {
			// For example, "feature_only_work_done" is written under "work_done".
			item.setAttribute(createEstimateFieldIdForUpdate(field.getIdentity()),
					conversion.convertValueOf(field).to(String.class));
		} else {
			item.setAttribute(field.getIdentity(), conversion.convertValueOf(field).to(String.class));
		}
	}

	private static void setCustomAttribute(Field<?> field, AhaItem item, ToModelValueConversion conversion) {
		// The first custom field creates the map. The map is stored back on the item after every
		// put, so later custom fields add to the same entry.
		Map<String, Object> customAttributes = item.getMapAttribute("custom_fields");
		if (customAttributes == null) {
			customAttributes = new HashMap<>();
		}

		if (isMultiSelectField(field) || isMultiPersonField(field) || isMultiLinkField(field)) {
			customAttributes.put(getApiIdFromFieldIdentity(field),
					conversion.convertValueOf(field).toListOf(String.class));
		} else {
			customAttributes.put(getApiIdFromFieldIdentity(field),
					conversion.convertValueOf(field).to(String.class));
		}
		item.setAttribute("custom_fields", customAttributes);

	}

	private static String getApiIdFromFieldIdentity(Field<?> field) {
		return field.getIdentity().substring(AhaCustomFieldConverterUtility.CUSTOM_FIELD_PREFIX.length());
	}

	private static boolean isMultiSelectField(Field<?> field) {
		// Unlike the entity-side check, any field whose component type is ValueWithLabel counts
		// here, without testing that the field type is List.
		return ValueWithLabel.class.equals(field.getComponentType());
	}

	private static boolean isMultiPersonField(Field<?> field) {
		return PersonHandle.class.equals(field.getComponentType());
	}

	private static boolean isMultiLinkField(Field<?> field) {
		return ArtifactLink.class.equals(field.getComponentType());
	}

	private static boolean isEstimateOrWorkDoneField(Field<?> field) {
		return field.getIdentity().equals("feature_only_original_estimate")
				|| field.getIdentity().equals("feature_only_remaining_estimate")
				|| field.getIdentity().equals("feature_only_work_done");
	}

	private static String createEstimateFieldIdForUpdate(String identity) {
		// replace removes every occurrence of the prefix, not just a leading one.
		return identity.replace(FEATURE_ONLY_PREFIX, "");
	}
}
