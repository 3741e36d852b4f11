/*
 * Builds the defect artifact model. It pairs a fixed schema of built-in and defect-specific fields
 * with a map of picklist options for the severity, priority, status and resolution fields, and
 * hands both to createStandardModel under the ID constant. Fields that get options are kept as
 * static constants, so one instance serves as both a schema member and a map key. The remaining
 * fields are built inline inside schema().
 */
package com.selvovo.internal.services.artifact.models;

import static com.selvovo.internal.services.artifact.models.BuiltInArtifactModelFields.*;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.SmartFields;

import java.util.List;
import java.util.Map;

public class DefectArtifactModel {

	public static final String ID = "com.selvovo.artifacts.model.sli.defect";

	/**
	 * Only field in this class given a mapsTo target, which links the resolution picklist to
	 * SmartFields.RESOLUTION; its values come from RESOLUTION_OPTIONS in options().
	 */
	private static final Field<ValueWithLabel> RESOLUTION = newValueWithLabelField("Resolution").mapsTo(
			SmartFields.RESOLUTION).create();

	private static final Field<ValueWithLabel> RELEASE_DETECTED = newValueWithLabelField("Release Detected").create();

	private static final Field<ValueWithLabel> SPRINT_DETECTED = newValueWithLabelField("Sprint Detected").create();

	private static final Field<ValueWithLabel> RELEASE_TARGETED = newValueWithLabelField("Release Targeted").create();

	private static final Field<ValueWithLabel> SPRINT_TARGETED = newValueWithLabelField("Sprint Targeted").create();

	private static final Field<List<ArtifactLink>> BLOCKS = newMultiArtifactLinkField("Blocks").create();

	private static final Field<ValueWithLabel> SEVERITY = newSeverityField().create();

	private static final Field<ValueWithLabel> PRIORITY = newPriorityField().create();

	private static final Field<ValueWithLabel> STATUS = newStatusField().create();

	private static final Options RESOLUTION_OPTIONS = createOptions("Fixed", "Deferred", "Duplicate");

	/**
	 * Replaces defaultStatusOptions for this model, unlike severity and priority, which still use
	 * the shared defaults.
	 */
	private static final Options STATUS_OPTIONS = createOptions("New", "In Progress", "Fixed", "Done", "Reopen");

	static ArtifactModel create() {
		return createStandardModel(ID, "Defect", schema(), options());
	}

	private static Schema schema() {

		return Schemas.schemaWithFields(
		newFormattedIdField().create(), newSummaryField().create(), newDescriptionField().create(),

		SEVERITY,

		PRIORITY,

		STATUS,

		RESOLUTION,

		RELEASE_DETECTED,

		SPRINT_DETECTED,

		RELEASE_TARGETED,

		SPRINT_TARGETED,

		newCreatedByField().create(),

		newModifiedByField().create(),

		newOwnerField().create(),

		newCreatedField().create(),

		newModifiedField().create(),

		newUrlField().create(),

		BLOCKS,

		newRelatedField().create()

		);
	}

	/**
	 * Keys are the same constant instances passed to schema(). ImmutableMap.Builder rejects a
	 * repeated key at build(), so putting one field twice fails here rather than later.
	 */
	private static Map<Field<?>, Options> options() {
		ImmutableMap.Builder<Field<?>, Options> builder = ImmutableMap.builder();

		builder.put(SEVERITY, Options.create(defaultSeverityOptions()));
		builder.put(PRIORITY, Options.create(defaultPriorityOptions()));
		builder.put(STATUS, STATUS_OPTIONS);
		builder.put(RESOLUTION, RESOLUTION_OPTIONS);

		return builder.build();
	}

	private DefectArtifactModel() {
	}
}
