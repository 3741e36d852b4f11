/*
 * Copies custom field values from a retrieved Targetprocess entity into an ArtifactWorkingCopy.
 * The populate method indexes the entity's custom fields by name. It then walks the working copy's
 * schema and fills each field whose label matches a name and whose CUSTOM_FIELD property is TRUE.
 * A single value comes from the "Value" entry; a multi-value comes from a comma-joined "Value"
 * string split into parts. Instances are made only through the static populate method.
 */
package com.selvovo.connector.taucraft.targetprocess.crud;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.connector.taucraft.targetprocess.TargetprocessConstants;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessAssignableEntity;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessCustomField;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.eclipse.jdt.annotation.Nullable;

public class TargetprocessCustomFieldPopulator {

	private final ArtifactWorkingCopy workingCopy;
	private final TargetprocessAssignableEntity retrievedEntity;
	private final Conversions conversions;

	private TargetprocessCustomFieldPopulator(Conversions conversions, ArtifactWorkingCopy workingCopy,
			TargetprocessAssignableEntity retrievedEntity) {
		this.workingCopy = workingCopy;
		this.retrievedEntity = retrievedEntity;
		this.conversions = conversions;
	}

	public static void populate(Conversions conversions, ArtifactWorkingCopy workingCopy, TargetprocessAssignableEntity retrievedEntity) {
		new TargetprocessCustomFieldPopulator(conversions, workingCopy, retrievedEntity).populate();
	}

	private void populate() {
		// Maps.uniqueIndex throws IllegalArgumentException on duplicate keys. The HashSet drops
		// equal custom fields first, but two unequal fields with the same name would still fail,
		// and a null element fails checkNotNull.
		Map<String, TargetprocessCustomField> customFieldData = Maps.uniqueIndex(new HashSet<>(retrievedEntity.getCustomFields()),
				new Function<TargetprocessCustomField, String>() {
					@Override
					public String apply(@Nullable TargetprocessCustomField field) {
						return Preconditions.checkNotNull(field).getName();
					}
				});

		ToEntityValueConversion conversion = conversions.forEntity(workingCopy);
		for (Field<?> field : workingCopy.getSchema().getFields()) {
			// Matching is by field label against the custom field name, not by field identity.
			TargetprocessCustomField custField = customFieldData.get(field.getLabel());
			if (isCustomField(custField, field)) {
				populateCustomField(conversion, field, custField);
			}
		}
	}

	private <T> boolean isCustomField(@Nullable TargetprocessCustomField custField, Field<T> field) {
		// A missing or FALSE CUSTOM_FIELD property skips the field even when a name matches.
		return null != custField && Boolean.TRUE.equals(field.getProperty(TargetprocessConstants.CUSTOM_FIELD));
	}

	private <T> void populateCustomField(ToEntityValueConversion conversion, Field<T> field, TargetprocessCustomField customField) {
		if (field.isMultiValue()) {
			populateMultiValueField(conversion, field, customField);
		} else {
			// A null "Value" leaves the field untouched rather than clearing it.
			Object modelValue = customField.getValue().get("Value");
			if (modelValue != null) {
				conversion.convert(modelValue).applyTo(field);
			}
		}
	}
	
	private <T> void populateMultiValueField(ToEntityValueConversion conversion, Field<T> field,
			TargetprocessCustomField customField) {
		List<Map<String, Object>> multiValues = getMultiValues(customField.getValue());
		// only String values are taken over
		List<String> modelValues = multiValues.stream().filter(v -> v.get("Value") instanceof String)
				.map(v -> (String) v.get("Value"))
				.collect(Collectors.toList());
		// The list is converted and applied even when it is empty, unlike the single-value path,
		// which skips a null value.
		conversion.convert(modelValues).asListOf(String.class).applyTo(field);		
	}

	/**
	 * For example, {"Value": "a,b"} gives [{"Value": "a"}, {"Value": "b"}]. The parts are not
	 * trimmed, and empty parts are kept, so "a,,b" gives three entries. A null map, a missing
	 * "Value" or a non-String "Value" gives an empty list.
	 */
	static List<Map<String, Object>> getMultiValues(@Nullable Map<String, Object> value) {
		if (value != null && value.get("Value") != null) {
			Object valuesJoined = value.get("Value");
			if (valuesJoined instanceof String) {
				List<Map<String, Object>> multiValues = StreamSupport
						.stream(Splitter.on(",").split((String) valuesJoined).spliterator(), false)
						.map(v -> ImmutableMap.<String, Object>of("Value", v)).collect(Collectors.toList());
				return multiValues;
			}
		}
		return ImmutableList.of();
	}

}
