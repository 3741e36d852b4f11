/*
 * Holds a fixed, ordered map from three standard fields (comments, attachments and test steps) to
 * field builders that each map onto the matching smart field. Callers first ask which standard
 * fields can be configured, then build a model field from one of those templates with a chosen id.
 * They can also ask whether the field needs mappings in both directions.
 */
package com.selvovo.internal.services.rest.controllers;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.testmanagement.TestManagementStandardFields;
import com.selvovo.hub.artifactmodel.SmartFields;

import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * Configurations for {@link StandardField}s that requires additional fields and mappings.
 */
@Component
public class IntegrationModelFieldConfigurations {

	private final Map<StandardField, FieldBuilder<?, ?>> fields;

	IntegrationModelFieldConfigurations() {
		ImmutableMap.Builder<StandardField, FieldBuilder<?, ?>> fieldsMapBuilder = ImmutableMap.builder();
		fieldsMapBuilder.put(StandardFields.COMMENTS,
				Fields.newCommentsField().mapsTo(SmartFields.COMMENTS));
		fieldsMapBuilder.put(StandardFields.ATTACHMENTS,
				Fields.newAttachmentsField().mapsTo(SmartFields.ATTACHMENTS));
		fieldsMapBuilder.put(TestManagementStandardFields.TEST_STEPS, Fields.newTestStepsField().mapsTo(
				SmartFields.TEST_STEPS));
		// ImmutableMap keeps insertion order, so the key set iterates comments, attachments, then
		// test steps; build() rejects a duplicate key.
		this.fields = fieldsMapBuilder.build();
	}

	Set<StandardField> getStandardFieldsToConfigure() {
		return fields.keySet();
	}

	Field<?> createField(StandardField standardFieldToCreate, String id) {
		// A standard field that is not a key gives null here and a NullPointerException on the
		// next line, so only fields from getStandardFieldsToConfigure may be passed.
		FieldBuilder<?, ?> fieldBuilder = fields.get(standardFieldToCreate);
		// Works on copy() of the stored builder rather than the stored builder itself; the id
		// becomes both identity and label.
		return fieldBuilder.copy().identity(id).label(id).create();
	}

	boolean requiresBidirectionalMapping(StandardField standardField) {
		// Test steps is the only exception, so every other field, including one not in the map,
		// needs both directions.
		return !TestManagementStandardFields.TEST_STEPS.equals(standardField);
	}
}
