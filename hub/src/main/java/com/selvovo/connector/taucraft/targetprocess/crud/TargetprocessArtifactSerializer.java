/*
 * Turns an ArtifactDelta into a flat map of Targetprocess field values for a write request. The
 * build method starts the map, adding the ID only when the artifact reports isCreated. It then
 * adds each changed standard field and last a "CustomFields" list. Both phases pass every field
 * through toTargetprocessEntity, which picks a conversion from the field's properties and type.
 * For standard fields, getValue also wraps nested-attribute fields in single-key maps and sends an
 * absent Double as "0.0".
 */
package com.selvovo.connector.taucraft.targetprocess.crud;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.taucraft.targetprocess.TargetprocessConstants;
import com.selvovo.connector.taucraft.targetprocess.TargetprocessUtils;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessCustomField;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessEntity;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessFields;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessPersonHandleSchema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class TargetprocessArtifactSerializer {
	private final ArtifactDelta delta;
	private final Artifact artifact;
	/**
	 * The delta's changed fields, taken once in the constructor; unchanged fields never reach the
	 * map.
	 */
	private final Iterable<Field<?>> fields;
	private final ToModelValueConversion conversion;

	public TargetprocessArtifactSerializer(ArtifactDelta delta, ToModelValueConversion conversion) {
		Preconditions.checkNotNull(delta);
		this.delta = delta;
		this.artifact = delta.toArtifact();
		this.fields = delta.getChangedFields();
		this.conversion = conversion;
	}

	/**
	 * The order is fixed: the ID seed first, then standard fields, then the "CustomFields" entry.
	 */
	public Map<String, Object> build() {
		Map<String, Object> fieldMap = createFieldMap();
		putStandardFields(fieldMap);
		putCustomFields(fieldMap);
		return fieldMap;
	}

	private Map<String, Object> createFieldMap() {
		Map<String, Object> fieldMap = new HashMap<>();
		if (artifact.isCreated()) {
			fieldMap.put(TargetprocessFields.ID.getIdentity(), artifact.getAttributeChecked(TargetprocessFields.ID));
		}
		return fieldMap;
	}

	private void putStandardFields(Map<String, Object> fieldMap) {
		getStandardFields().stream().forEach(f -> fieldMap.put(f.getIdentity(), getValue(f)));
	}

	/**
	 * Custom, read-only, comments and relation fields are excluded here, so comments and relations
	 * never appear in this map and custom fields are only written under "CustomFields".
	 */
	private List<Field<?>> getStandardFields() {
		return FieldIterable.from(fields)
				.filter(FieldPredicates.not(
						FieldPredicates.or(TargetprocessUtils.customField(), FieldPredicates.readOnly(),
								FieldPredicates.identity(TargetprocessFields.COMMENTS.getIdentity()), TargetprocessUtils.relationsField())))
				.toList();
	}

	private @Nullable Object getValue(Field<?> field) {
		// For a nested attribute with property value N, a single value becomes {N: converted}, and
		// a multi-value becomes a list with one such map per converted entity.
		if (field.hasProperty(TargetprocessConstants.NESTED_ATTRIBUTE)) {
			return field.isMultiValue() ? createNestedAttributeList(field) : createNestedAttribute(field);
		} else if (field.getType() == Double.class && artifact.getAttribute(field) == null) {
			// an empty numeric value is sent as 0.0
			return String.valueOf(0.0);
		} else {
			return toTargetprocessEntity(field);
		}
	}

	private Map<String, Object> createNestedAttribute(Field<?> field) {
		return Collections.singletonMap(field.getProperty(TargetprocessConstants.NESTED_ATTRIBUTE), toTargetprocessEntity(field));
	}

	private List<Map<String, TargetprocessEntity>> createNestedAttributeList(Field<?> field) {
		@SuppressWarnings("unchecked")
		List<TargetprocessEntity> convertedInnerObjects = (List<TargetprocessEntity>) toTargetprocessEntity(field);
		// A null conversion result yields an empty list rather than null, so the key is still
		// written.
		if (convertedInnerObjects != null) {
			return convertedInnerObjects.stream().map(obj -> ImmutableMap.of(field.getProperty(TargetprocessConstants.NESTED_ATTRIBUTE), obj)).collect(Collectors.toList());
		}
		return ImmutableList.of();
	}

	private void putCustomFields(Map<String, Object> fieldMap) {
		List<Object> customFields = new ArrayList<>();
		for (Field<?> field : FieldIterable.from(fields).filter(TargetprocessUtils.customField()).toList()) {
			customFields.add(toTargetprocessEntity(field));
		}
		// This entry is always put, as an empty list when no custom field changed.
		fieldMap.put("CustomFields", customFields);
	}

	@Nullable
	private Object toTargetprocessEntity(Field<?> field) {
		// The branch order decides the conversion. The CUSTOM_FIELD property wins over type, and a
		// custom field becomes a TargetprocessCustomField named by its label, with a String value.
		// The "Tags" check comes before the multi-value branches, so Tags is always sent as one
		// String.
		if (field.hasProperty(TargetprocessConstants.CUSTOM_FIELD)) {
			return TargetprocessCustomField.createField(field.getLabel(), conversion.convertValueOf(field).to(String.class));
		} else if (field.getType() == ValueWithLabel.class) {
			return conversion.convertValueOf(field).to(Object.class);
		} else if (field.getType() == ArtifactLink.class || field.getType() == PersonHandle.class) {
			return conversion.convertValueOf(field).to(TargetprocessEntity.class);
		} else if ("Tags".equals(field.getIdentity())) {
			return conversion.convertValueOf(field).to(String.class);
		}
		// only persons newly set in the delta are sent
		else if (field.isMultiValue() && field.getComponentType() == PersonHandle.class) {
			return convertMultiPerson(field);
		} else if (field.isMultiValue()
				&& (field.getComponentType() == ArtifactLink.class || field.getComponentType() == ValueWithLabel.class)) {
			// The distinct step drops entities that are equal, so a link listed twice is sent
			// once.
			return conversion.convertValueOf(field).toListOf(TargetprocessEntity.class).stream().distinct().collect(Collectors.toList());
		} else {
			return conversion.convertValueOf(field).to(String.class);
		}
	}

	/**
	 * Keeps only converted persons whose ID is among the handles the delta newly added. For
	 * example, if the field holds persons 1, 2 and 3 and the delta added 3, only entity 3 is sent;
	 * removed or unchanged persons are left out.
	 */
	private Object convertMultiPerson(Field<?> field) {
		List<PersonHandle> newValues = getPersonHandlesDeltaNewValues(field);
		List<Long> newPersonIds = newValues.stream().map(handle -> handle.getAttribute(TargetprocessPersonHandleSchema.ID)).collect(Collectors.toList());
		return conversion.convertValueOf(field).toListOf(TargetprocessEntity.class).stream()
				.filter(personEntity -> newPersonIds.contains(personEntity.getId())).distinct().collect(Collectors.toList());
	}

	private List<PersonHandle> getPersonHandlesDeltaNewValues(Field<?> field) {
		List<PersonHandle> newValues = delta.getPersonHandlesDelta(field).getNewValues();
		return newValues;
	}

}
