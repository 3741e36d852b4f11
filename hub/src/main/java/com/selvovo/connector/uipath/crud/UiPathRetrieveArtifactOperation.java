/*
 * Reads one UiPath item and turns it into an artifact. It GETs the item, builds a schema scope
 * from the handle's project and type, copies the plain fields into a new working copy, and then
 * adds location, attachments, custom field values, subclass extras and labels before turning the
 * copy into an artifact. The location, attachment, custom field and label steps are each guarded
 * by the injected field profile. Subclasses reuse the protected helpers, such as test step
 * conversion and link building, for type-specific fields.
 */
package com.selvovo.connector.uipath.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.AttachmentBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.artifacts.types.testmanagement.TestStepBuilder;
import com.selvovo.artifacts.types.testmanagement.TestStepFields;
import com.selvovo.connector.uipath.convert.values.UiPathLocationBuilder;
import com.selvovo.connector.uipath.model.UiPathAttachment;
import com.selvovo.connector.uipath.model.UiPathCustomFieldValue;
import com.selvovo.connector.uipath.model.UiPathData;
import com.selvovo.connector.uipath.model.UiPathItem;
import com.selvovo.connector.uipath.model.UiPathObjectLabel;
import com.selvovo.connector.uipath.model.UiPathTestStep;
import com.selvovo.connector.uipath.options.UiPathTypes;
import com.selvovo.connector.uipath.rest.UiPathPaginationStrategy;
import com.selvovo.connector.uipath.schema.UiPathArtifactHandleSchema;
import com.selvovo.connector.uipath.schema.UiPathArtifactSchemaScope;
import com.selvovo.connector.uipath.schema.UiPathAttachmentSchema;
import com.selvovo.connector.uipath.schema.UiPathFieldProperties;
import com.selvovo.connector.uipath.schema.UiPathFieldTemplates;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

public abstract class UiPathRetrieveArtifactOperation extends
		RetrieveArtifactOperation {

	@Inject
	protected RestClient client;

	@Inject
	protected Conversions conversions;

	@Inject
	protected ArtifactFieldProfile profile;

	@Inject
	private ArtifactRepository repository;

	/**
	 * The working copy must exist before the follow-up steps write into it. The attachment step
	 * reads the item id back from the working copy, while the label step takes it from the handle.
	 */
	@Override
	protected Artifact retrieveArtifact(ArtifactHandle handle)
			throws ArtifactNotFoundException {
		final UiPathItem item = client.doGet("/{#projectId}/{#type}s/{#id}",
				UiPathItem.class);

		final ArtifactSchemaScope schemaScope = toArtifactSchemaScope(handle);
		final ArtifactWorkingCopy workingCopy = toWorkingCopy(schemaScope, item);

		convertLocation(item, workingCopy);
		retrieveAndConvertAttachments(workingCopy);
		retrieveAndConvertCustomFields(workingCopy);
		retrieveAdditionalFields(workingCopy);
		retrieveAndConvertLabels(workingCopy, handle.getAttributeChecked(UiPathArtifactHandleSchema.ID));

		return workingCopy.toArtifact();
	}

	protected ArtifactSchemaScope toArtifactSchemaScope(ArtifactHandle handle) {
		final ArtifactSchemaScope schemaScope = newArtifactSchemaScope();
		schemaScope.setAttribute(UiPathArtifactSchemaScope.PROJECT,
				handle
						.getAttributeChecked(ArtifactFields.PROJECT));
		schemaScope.setAttribute(UiPathArtifactSchemaScope.TYPE,
				handle
						.getAttributeChecked(ArtifactFields.TYPE));
		return schemaScope;
	}

	/**
	 * Fields the profile declines and fields flagged CONVERT_SEPARATELY are skipped. Each
	 * remaining field is copied from the item attribute named by that field's identity.
	 */
	protected ArtifactWorkingCopy toWorkingCopy(ArtifactSchemaScope schemaScope,
			UiPathItem item) {
		final ArtifactWorkingCopy workingCopy = newArtifactWorkingCopy(schemaScope);

		final ToEntityValueConversion conversion = conversions.forEntity((MutableEntity) workingCopy);
		FieldIterable
				.from(workingCopy)
				.stream()
				.filter(profile::shouldRetrieve)
				.filter(FieldPredicates.not(FieldPredicates.withPropertyValue(UiPathFieldProperties.CONVERT_SEPARATELY, true)))
				.forEach(field -> convertToWorkingCopy(conversion, item, field));

		// REVISION comes from the item's "updated" attribute and FORMATTED_ID from its formatted
		// id, outside the profile filter above.
		conversion.convert(item.getAttribute("updated")).applyTo(ArtifactFields.REVISION);
		conversion.convert(item.getFormattedId()).applyTo(ArtifactFields.FORMATTED_ID);

		return workingCopy;
	}

	protected void convertToWorkingCopy(final ToEntityValueConversion conversion, final UiPathItem item,
			Field<?> field) {
		conversion.convert(item.getAttribute(field.getIdentity())).applyTo(field);
	}

	/**
	 * Fetches all labels of the object in one GET and replaces LABELS with them, so an empty
	 * response sets an empty list. When the profile skips LABELS, no request is made.
	 */
	protected void retrieveAndConvertLabels(ArtifactWorkingCopy workingCopy, String id) {
		if (profile.shouldRetrieve(UiPathFieldTemplates.LABELS)) {
			List<ValueWithLabel> labels =
					Arrays.stream(
							client
								.createGet("/{#projectId}/objectlabels/object/{id}/all", id)
								.execute(UiPathObjectLabel[].class)
								.getPayload()
						)
					.map(UiPathObjectLabel::toValueWithLabel)
					.collect(Collectors.toList());
			workingCopy.setAttribute(UiPathFieldTemplates.LABELS, labels);
		}

	}
	/**
	 * The location is built from the item plus the working copy's project and type, with the
	 * repository passed to the builder.
	 */
	protected void convertLocation(UiPathItem item, ArtifactWorkingCopy workingCopy) {
	    if (profile.shouldRetrieve(ArtifactFields.LOCATION)) {
	        workingCopy.setAttribute(
	            ArtifactFields.LOCATION,
	            UiPathLocationBuilder.create(
	                item,
	                workingCopy.getAttributeChecked(ArtifactFields.PROJECT),
	                workingCopy.getAttributeChecked(ArtifactFields.TYPE),
	                repository));
	    }
	}

	/**
	 * Takes the item id from the working copy, so that id must already be filled.
	 */
	protected void retrieveAndConvertAttachments(ArtifactWorkingCopy workingCopy) {
		retrieveAndConvertAttachments(workingCopy, workingCopy.getAttributeChecked(UiPathFieldTemplates.ID));
	}

	/**
	 * Lists all attachments for the id in one GET. The resulting list, which may be empty,
	 * replaces ATTACHMENTS.
	 */
	protected void retrieveAndConvertAttachments(ArtifactWorkingCopy workingCopy, final String id) {
		if (profile.shouldRetrieve(ArtifactFields.ATTACHMENTS)) {
			final AttachmentBuilder builderFactory = newAttachmentBuilder(workingCopy);

			List<UiPathAttachment> uipathAttachments = Arrays.asList(client
					.createGet("/{#projectId}/attachments/{#type}/{id}/all", id)
					.execute(UiPathAttachment[].class)
					.getPayload());
			List<Attachment> attachments =
					uipathAttachments.stream()
						.map(attachment -> convertAttachment(attachment, builderFactory))
						.collect(Collectors.toList());
			workingCopy.setAttribute(ArtifactFields.ATTACHMENTS, attachments);
		}
	}

	/**
	 * Each attachment starts from a new empty builder, so no values carry over between
	 * attachments. Only the five metadata values are mapped; file content is not fetched here.
	 */
	private Attachment convertAttachment(UiPathAttachment attachment, final AttachmentBuilder builderFactory) {
		AttachmentBuilder builder = builderFactory.newEmptyBuilder();
		final ToEntityValueConversion conversion = conversions.forEntity(builder);
		conversion.convert(attachment.getCreated()).applyTo(UiPathAttachmentSchema.CREATED);
		conversion.convert(attachment.getCreatedBy()).applyTo(UiPathAttachmentSchema.CREATED_BY);
		conversion.convert(attachment.getFileName()).applyTo(UiPathAttachmentSchema.FILENAME);
		conversion.convert(attachment.getFileSize()).applyTo(UiPathAttachmentSchema.FILESIZE);
		conversion.convert(attachment.getId()).applyTo(UiPathAttachmentSchema.ID);
		return builder.create();
	}

	/**
	 * Walks every page of custom field values for the item, using UiPathPaginationStrategy to move
	 * between pages and getData to pull each page's values.
	 */
	private void retrieveAndConvertCustomFields(ArtifactWorkingCopy workingCopy) {
		if (shouldRetrieveCustomFields(workingCopy)) {
			client.doGetPaged("/{#projectId}/customFieldValues?objectId={#id}",
				UiPathData.UiPathCustomFieldValues.class,
					new UiPathPaginationStrategy(),
					UiPathData::getData)
				.stream()
				.forEach(value -> convertCustomField(value, workingCopy));
		}
	}

	/**
	 * True as soon as any schema field flagged CUSTOM_FIELD is wanted by the profile. With no such
	 * field, the paged request is skipped.
	 */
	private boolean shouldRetrieveCustomFields(ArtifactWorkingCopy workingCopy) {
		return workingCopy
			.getSchema()
			.getFields()
			.stream()
			.filter(field -> field.hasProperty(UiPathFieldProperties.CUSTOM_FIELD))
			.anyMatch(field -> profile.shouldRetrieve(field));
	}

	/**
	 * A value is matched to a schema field by its field name. Values whose name has no field in
	 * the schema are dropped.
	 */
	private void convertCustomField(UiPathCustomFieldValue value, ArtifactWorkingCopy workingCopy) {
		Field<?> field = workingCopy
				.getSchema()
				.getFieldByIdentity(value.getFieldName());
		if (field != null) {
			workingCopy.setAttribute((Field<ValueWithLabel>) field, value.toValueWithLabel());
		}
	}

	/**
	 * may be overridden by subclasses
	 */
	protected void retrieveAdditionalFields(ArtifactWorkingCopy workingCopy) {
		// does nothing
	}

	/**
	 * Orders steps by ascending position before converting them, so positions 3, 1, 2 come out as
	 * 1, 2, 3. Each step needs a non-null position because compareTo is called on it. The input
	 * list itself is not reordered.
	 */
	protected List<TestStep> convertTestSteps(final List<UiPathTestStep> testSteps, ArtifactWorkingCopy workingCopy) {
	    return testSteps.stream()
	            .sorted((ts1, ts2) -> ts1.getPosition().compareTo(ts2.getPosition()))
	            .map(step -> convertTestStep(step, workingCopy))
	            .collect(Collectors.toList());
	}

    /**
     * Fields not flagged CONVERT_SEPARATELY are copied by identity through convertToWorkingCopy.
     * The step id is then set directly, without conversion.
     */
    private TestStep convertTestStep(UiPathTestStep value, ArtifactWorkingCopy workingCopy) {
        TestStepBuilder builder = newTestStepBuilder(workingCopy);

        final ToEntityValueConversion conversion = conversions.forEntity((MutableEntity) builder);
        FieldIterable
                .from(builder)
                .filter(FieldPredicates.not(FieldPredicates.withPropertyValue(UiPathFieldProperties.CONVERT_SEPARATELY, true)))
                .forEach(field -> convertToWorkingCopy(conversion, value, field));

        builder.setAttribute(TestStepFields.ID, value.getId());
        return builder.create();
    }

	/**
	 * Builds a link to an item in the same project as the working copy, with the given type and
	 * id. Nothing is fetched, so the target's existence is not checked.
	 */
	protected ArtifactLink toArtifactLink(String id, UiPathTypes type, ArtifactWorkingCopy workingCopy) {
		ArtifactHandle targetHandle = newHandleBuilder()
				.setAttribute(ArtifactFields.PROJECT, workingCopy.getAttributeChecked(ArtifactFields.PROJECT))
				.setAttribute(ArtifactFields.TYPE, type.toValueWithLabel())
				.setAttribute(UiPathArtifactHandleSchema.ID, id)
				.create();
		return ArtifactLink.create(targetHandle);
	}
}
