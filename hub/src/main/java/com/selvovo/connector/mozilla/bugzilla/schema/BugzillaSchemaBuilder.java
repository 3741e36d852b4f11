/*
 * Assembles the field list for a Bugzilla bug schema, either the creation schema or the read
 * schema, depending on which static factory was used. getAllFields joins three groups in order:
 * the caller's found fields, the optional fields switched on by the server parameters, and the
 * custom fields registered into ManagedFields. The parameters also decide whether operating system
 * and platform are required at creation.
 */
package com.selvovo.connector.mozilla.bugzilla.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.mozilla.bugzilla.convert.fields.BugzillaCustomFieldBuilder;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaFieldInformation;
import com.selvovo.connector.mozilla.bugzilla.repository.BugzillaParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds fields for Bugzilla with all the optional stuff.
 */
public class BugzillaSchemaBuilder {

	/**
	 * These constants are shared by every schema built here; only the attachments field is rebuilt
	 * on each call, because its size limit comes from the parameters.
	 */
	private static final Field<String> CLASSIFICATION = Fields.newStringField().identity("classification")
			.label("Classification").readOnly().create();
	private static final Field<PersonHandle> QA_CONTACT = Fields.newPersonHandleField().identity("qa_contact")
			.label("QA Contact").create();
	private static final Field<String> WHITEBOARD = Fields.newStringField().label("Whiteboard").identity("whiteboard")
			.create();
	/**
	 * Volatile when empty, unlike the required milestone that transitions use.
	 */
	@SuppressWarnings("deprecation")
	private static final Field<ValueWithLabel> MILESTONE = BugzillaFieldBuilders.milestone()
			.volatility(Volatility.VOLATILE_WHEN_EMPTY).create();

	private final List<Field<?>> foundFields;
	private final BugzillaParameters parameters;
	private final ManagedFields managedFields;
	/**
	 * Selects the creation-only field choice in getConfigurableFields and is passed on to the
	 * custom field builder.
	 */
	private final boolean isForCreationSchema;

	public static BugzillaSchemaBuilder forArtifactCreationSchema(List<Field<?>> foundFields,
			BugzillaParameters parameters) {
		return new BugzillaSchemaBuilder(foundFields, parameters, true);
	}

	public static BugzillaSchemaBuilder forArtifactSchema(List<Field<?>> foundFields, BugzillaParameters parameters) {
		return new BugzillaSchemaBuilder(foundFields, parameters, false);
	}

	/**
	 * The custom fields must be registered into managedFields before managedFields.create() runs
	 * below, otherwise they would be missing from the result.
	 */
	public List<Field<?>> getAllFields(List<BugzillaFieldInformation> customFieldInformation) {
		new BugzillaCustomFieldBuilder(customFieldInformation, isForCreationSchema).create(managedFields);

		// Guava's ImmutableList builder throws on any null element, and the result keeps the order
		// found, configurable, custom.
		return ImmutableList.<Field<?>> builder().addAll(foundFields).addAll(getConfigurableFields())
				.addAll(managedFields.create()).build();
	}

	private BugzillaSchemaBuilder(List<Field<?>> foundFields, BugzillaParameters parameters,
			boolean isForCreationSchema) {
		this.foundFields = foundFields;
		this.parameters = parameters;
		this.isForCreationSchema = isForCreationSchema;
		this.managedFields = ManagedFields.instance();
	}

	@SuppressWarnings("deprecation")
	private List<Field<?>> getConfigurableFields() {
		if (isForCreationSchema) {
			return getConfigurableCreationFields();
		}

		List<Field<?>> additionalFields = new ArrayList<>();
		if (parameters.isWhiteboardEnabled()) {
			additionalFields.add(WHITEBOARD);
		}
		if (parameters.isClassificationEnabled()) {
			additionalFields.add(CLASSIFICATION);
		}
		if (parameters.isTargetMilestoneEnabled()) {
			additionalFields.add(MILESTONE);
		}
		if (parameters.isQaContactEnabled()) {
			additionalFields.add(QA_CONTACT);
		}

		// Always added, regardless of the parameters.
		additionalFields.add(buildAttachmentsField());

		return additionalFields;
	}

	private Field<List<Attachment>> buildAttachmentsField() {
		// Requires non-empty content, is capped at the server's maximum attachment size, and is
		// synthetic and read-only.
		return Fields.newAttachmentsField().mapsTo(ArtifactFields.ATTACHMENTS).nonEmptyContent()
				.maxSizeInBytes(parameters.getMaxAttachmentSizeInBytes())
				.property(BugzillaArtifactSchema.PROP_IS_SYNTHETIC, true).readOnly().create();
	}

	@SuppressWarnings("deprecation")
	private List<Field<?>> getConfigurableCreationFields() {
		List<Field<?>> additionalFields = new ArrayList<>();
		// Both checks must pass. With target milestones enabled but submitter choice off, the
		// creation schema omits the milestone while the read schema still lists it.
		if (parameters.isTargetMilestoneEnabled() && parameters.canSubmitterChooseMilestone()) {
			additionalFields.add(MILESTONE);
		}
		if (parameters.isQaContactEnabled()) {
			additionalFields.add(QA_CONTACT);
		}
		// Priority is offered at creation only when the submitter may choose it; the read-schema
		// branch never adds it.
		if (parameters.canSubmitterChoosePriority()) {
			additionalFields.add(BugzillaFieldBuilders.priority().create());
		}
		// Operating system and platform are added to every creation schema.
		additionalFields.add(buildOpSysField());
		additionalFields.add(buildPlatformField());
		return additionalFields;
	}

	private Field<ValueWithLabel> buildOpSysField() {
		// Example: with a default operating system configured, the field is optional; without one,
		// it is required.
		if (parameters.opSysHasDefaultValue()) {
			return BugzillaFieldBuilders.opSys().create();
		}
		return BugzillaFieldBuilders.opSys().required().create();
	}

	private Field<ValueWithLabel> buildPlatformField() {
		if (parameters.platformHasDefaultValue()) {
			return BugzillaFieldBuilders.platform().create();
		}
		return BugzillaFieldBuilders.platform().required().create();
	}

}
