/*
 * Pushes a changed PPM Pro artifact back to the server as a series of SOAP requests, one group per
 * kind of change. updateArtifact reads the type and formatted id, then runs basic fields,
 * associations, new comments, the parent move and worklogs in that fixed order. Each step acts
 * only when its fields appear in the changed set. Simple, labelled and person fields go out
 * through update-entity requests. Associations and worklogs are handed to helper updaters that are
 * built per call on the same injected SoapClient.
 */
package com.selvovo.connector.planview.ppmpro.crud;

import com.google.inject.Inject;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicate;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.ppmpro.model.PpmProEntityNote;
import com.selvovo.connector.planview.ppmpro.model.PpmProInsertNoteRequest;
import com.selvovo.connector.planview.ppmpro.model.PpmProInsertNoteResponse;
import com.selvovo.connector.planview.ppmpro.model.PpmProMoveTasksRequest;
import com.selvovo.connector.planview.ppmpro.model.PpmProMoveTasksResponse;
import com.selvovo.connector.planview.ppmpro.model.PpmProUpdateEntityRequest;
import com.selvovo.connector.planview.ppmpro.model.PpmProUpdateEntityResponse;
import com.selvovo.connector.planview.ppmpro.schema.PpmProArtifactHandleSchema;
import com.selvovo.connector.planview.ppmpro.schema.PpmProArtifactSchema;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class PpmProUpdateArtifactOperation extends UpdateArtifactOperation {

	/**
	 * Set by injection before updateArtifact runs, and also passed to each helper updater.
	 */
	@Inject
	private SoapClient soapClient;

	@Inject
	private Conversions conversions;

	@Override
	protected void updateArtifact(ArtifactDelta artifactDelta) throws ArtifactNotFoundException {
		Artifact artifact = artifactDelta.toArtifact();

		ValueWithLabel type = artifact.getAttributeChecked(ArtifactFields.TYPE);
		String entityId = artifact.getAttributeChecked(PpmProArtifactHandleSchema.FORMATTED_ID);

		// One conversion built for this delta serves both the basic fields and the comments.
		ToModelValueConversion conversion = conversions.forEntity(artifactDelta);
		Set<Field<?>> changedFields = artifactDelta.getChangedFields();

		updateBasicFields(type, entityId, conversion, changedFields);
		updateAssociations(artifactDelta, type, entityId, changedFields);
		updateComments(conversion, artifactDelta, changedFields);
		updateParentLink(artifactDelta, entityId, changedFields);
		updateTimesheets(artifactDelta, changedFields);
	}

	private void updateTimesheets(ArtifactDelta artifactDelta, Set<Field<?>> changedFields) {
		if (changedFields.contains(PpmProArtifactSchema.WORKLOGS)) {
			new PpmProTimesheetUpdater(soapClient).updateWorklogs(artifactDelta);
		}
	}

	private void updateBasicFields(ValueWithLabel type, String entityId, ToModelValueConversion conversion,
			Set<Field<?>> fields) {

		// Keeps only fields of simple types, ValueWithLabel or PersonHandle for the update-entity
		// requests.
		Set<Field<?>> basicFields = fields
				.stream()
				.filter(FieldPredicates.or(new FieldPredicate[] { FieldPredicates.simpleTypes(),
						FieldPredicates.ofType(ValueWithLabel.class), FieldPredicates.ofType(PersonHandle.class) }))
				.collect(Collectors.toSet());

		// With many changed fields, the summary is sent in a separate request
		if (fields.size() <= 80) {
			updateEntity(type, entityId, conversion, basicFields);
		} else {
			// The threshold counts every changed field, not just the basic ones: 81 changes with
			// only 5 basic fields still split into two requests, the first without the summary and
			// the second with the summary alone.
			updateFieldsExceptSummary(type, entityId, conversion, basicFields);
			updateSummaryField(type, entityId, conversion, basicFields);
		}
	}

	private void updateFieldsExceptSummary(ValueWithLabel type, String entityId, ToModelValueConversion conversion,
			Set<Field<?>> fields) {
		Set<Field<?>> fieldsExceptSummary = fields
				.stream()
				.filter(FieldPredicates.not(FieldPredicates.fieldTemplate(ArtifactFields.SUMMARY)))
				.collect(Collectors.toSet());

		updateEntity(type, entityId, conversion, fieldsExceptSummary);
	}

	private void updateEntity(ValueWithLabel type, String entityId, ToModelValueConversion conversion,
			Set<Field<?>> fields) {
		PpmProUpdateEntityRequest payload = new PpmProUpdateEntityRequest(type.getId(), entityId);
		fields.forEach(field -> {
			convertField(field, payload, conversion);
		});

		// Skips the call when no pair was added, so an empty set, such as the summary set when the
		// summary did not change, sends nothing.
		if (payload.hasValuePairs()) {
			soapClient.doCall(PpmProUpdateEntityResponse.class, payload);
		}

	}

	private void convertField(Field<?> field, PpmProUpdateEntityRequest payload, ToModelValueConversion conversion) {
		// Each pair maps the field identity to the value that the delta's conversion turns into a
		// string.
		payload.addValuePair(field.getIdentity(), conversion.convertValueOf(field).to(String.class));
	}

	private void updateSummaryField(ValueWithLabel type, String entityId, ToModelValueConversion conversion,
			Set<Field<?>> fields) {
		Set<Field<?>> summaryField = fields.stream().filter(FieldPredicates.fieldTemplate(ArtifactFields.SUMMARY))
				.collect(Collectors.toSet());

		updateEntity(type, entityId, conversion, summaryField);
	}

	private void updateParentLink(ArtifactDelta artifactDelta, String entityId, Set<Field<?>> changedFields) {
		Optional<Field<?>> optionalParentField = getChangedParentField(changedFields);
		if (optionalParentField.isPresent()) {
			updateParentArtifact(optionalParentField.get(), artifactDelta, entityId);
		}
	}

	/**
	 * Returns the first changed field built from the parent-artifact template, and any further
	 * such fields are ignored.
	 */
	private Optional<Field<?>> getChangedParentField(Set<Field<?>> changedFields) {
		return changedFields.stream().filter(FieldPredicates.fieldTemplate(ArtifactFields.PARENT_ARTIFACT))
				.findFirst();
	}

	private void updateParentArtifact(Field<?> parentField, ArtifactDelta artifactDelta, String entityId) {
		// The parent field value is cast to ArtifactLink, so a value of another type throws
		// ClassCastException; the move request takes the parent's formatted id, its type id and
		// this entity's id.
		ArtifactHandle parentHandle = ((ArtifactLink) artifactDelta.toArtifact().getAttributeChecked(parentField))
				.getTarget();

		String parentId = parentHandle.getAttribute(PpmProArtifactHandleSchema.FORMATTED_ID);
		String parentTypeId = parentHandle.getAttributeChecked(PpmProArtifactHandleSchema.TYPE)
				.getId();
		PpmProMoveTasksRequest payload = new PpmProMoveTasksRequest(parentId, parentTypeId, entityId);
		soapClient.doCall(PpmProMoveTasksResponse.class, payload);
	}

	private void updateAssociations(ArtifactDelta artifactDelta, ValueWithLabel type, String entityId,
			Set<Field<?>> changedFields) {
		if (changedFields.contains(PpmProArtifactSchema.TASK_ASSOCIATIONS)) {
			// Only the links delta of TASK_ASSOCIATIONS is passed on, together with the entity's
			// type id and formatted id.
			new PpmProAssociationUpdater(soapClient).updateAssociations(type.getId(), entityId,
					artifactDelta.getArtifactLinksDelta(PpmProArtifactSchema.TASK_ASSOCIATIONS));
		}
	}

	private void updateComments(ToModelValueConversion conversion, ArtifactDelta artifactDelta,
			Set<Field<?>> changedFields) {

		if (changedFields.contains(PpmProArtifactSchema.COMMENTS)) {
			// Only newly added comments are converted and inserted, each through its own note
			// request.
			List<PpmProEntityNote> list = conversion
					.convert(ArtifactFields.COMMENTS, artifactDelta.getCommentsDelta().getNewComments())
					.toListOf(PpmProEntityNote.class);
			list.forEach(this::createEntityNote);
		}
	}

	private void createEntityNote(PpmProEntityNote entityNote) {
		// The parent type, parent id, title and content all come from the converted note, not from
		// the artifact directly.
		PpmProInsertNoteRequest payload = new PpmProInsertNoteRequest(entityNote.getParentTypeId(),
				entityNote.getParentId(), entityNote.getTitle(), entityNote.getContent());
		soapClient.doCall(PpmProInsertNoteResponse.class, payload);
	}

}
