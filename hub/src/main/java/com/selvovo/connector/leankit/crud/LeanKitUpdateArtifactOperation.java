/*
 * Applies an artifact delta to an existing card. updateArtifact reads the card id, sends one PATCH
 * built from the changed fields, then hands comments and then parent cards to their own
 * processors. The PATCH holds one operation per plain changed field, plus grouped operations for
 * custom fields, the single external web link and planning increments, and an override comment
 * when lane or assigned users change. When a stable field changed, the revision in the response is
 * compared with the original, and the card is read again after one second if it did not move.
 */
package com.selvovo.connector.leankit.crud;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.WebLinksDelta;
import com.selvovo.artifacts.exceptions.ConnectorInterruptedException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.connector.leankit.model.LeanKitUpdateOperation;
import com.selvovo.connector.leankit.schema.LeanKitArtifactHandleSchema;
import com.selvovo.connector.leankit.schema.LeanKitArtifactSchema;
import com.selvovo.connector.leankit.schema.LeanKitFieldProperties;
import com.selvovo.connector.leankit.schema.LeanKitFields;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

public class LeanKitUpdateArtifactOperation extends UpdateArtifactOperation {
	@Inject
	Conversions conversions;

	@Inject
	private RestClient client;

	@Override
	protected void updateArtifact(ArtifactDelta delta) {
		Long id = getCardId(delta);
		performStandardFieldUpdates(id, delta);
		new LeanKitCommentProcessor(client).updateComments(id, delta.getCommentsDelta());
		new LeanKitParentChildCardsProcessor(client).updateParentCards(id, delta, conversions.forEntity(delta));
	}

	private Long getCardId(ArtifactDelta delta) {
		return delta.toArtifact().getAttributeChecked(LeanKitArtifactHandleSchema.ID);
	}

	@SuppressWarnings("unchecked")
	private void performStandardFieldUpdates(Long cardId, ArtifactDelta delta) {
		List<LeanKitUpdateOperation> updates = convertToUpdateOperations(delta);
		// Decided before the PATCH, from the built operations and the delta.
		boolean revisionChangeExpected = isRevisionExpectedToChange(delta, updates);
		// All field changes go in one PATCH; the payload is read as a map to get the new revision.
		Map<String, Object> response = (Map<String, Object>) client.createPatch("/card/{id}",
				new Object[] { cardId }).execute(Map.class, updates).getPayload();
		if (revisionChangeExpected) {
			verifyRevisionChange(response, delta.getOriginalRevision(), cardId);
		}
	}

	List<LeanKitUpdateOperation> convertToUpdateOperations(ArtifactDelta delta) {
		List<LeanKitUpdateOperation> updates = new ArrayList<LeanKitUpdateOperation>();
		LeanKitToModelConversion conversion = new LeanKitToModelConversion(conversions.forEntity(delta));
		// Excludes fields routed elsewhere: comments and parent links go to processors, web links,
		// custom fields and planning increments become grouped operations.
		Set<Field<?>> fields = FieldIterable.from(delta.getChangedFields())
				.filter(FieldPredicates.not(FieldPredicates.standardField(StandardFields.COMMENTS)))
				.filter(FieldPredicates.not(FieldPredicates.ofType(WebLink.class)))
				.filter(FieldPredicates.not(LeanKitFieldProperties.isCustomField()))
				.filter(FieldPredicates.not(LeanKitFieldProperties.isPlanningIncrement()))
				.filter(FieldPredicates.not(FieldPredicates.ofType(ArtifactLink.class)))
				.toSet();

		for (Field<?> field : fields) {
			Object value = conversion.convertValue(field);
			updates.add(new LeanKitUpdateOperation(field, value));
		}

		// Grouped operations follow the per-field ones in this order.
		updates.addAll(getCustomFieldsUpdate(delta, conversion));
		updates.addAll(getWebLinkUpdates(delta));
		updates.addAll(getPlanningIncrementsUpdates(delta, conversion));

		// Either change adds an add operation on wipOverrideComment with the fixed override text.
		if (delta.getChangedFields().contains(LeanKitArtifactSchema.LANE)
				|| delta.getChangedFields().contains(LeanKitFields.ASSIGNED_USERS)) {
			updates.add(new LeanKitUpdateOperation("add", "wipOverrideComment", "WIP Override via API"));
		}

		return updates;
	}

	private List<LeanKitUpdateOperation> getCustomFieldsUpdate(ArtifactDelta delta, LeanKitToModelConversion conversion) {
		// Any single changed custom field yields one operation carrying all custom field values of
		// the artifact.
		boolean customFieldsChanged = FieldIterable.from(delta.getChangedFields())
				.filter(LeanKitFieldProperties.isCustomField())
				.firstField() != null;
		if (customFieldsChanged) {
			return ImmutableList.of(
					new LeanKitUpdateOperation("customFields", conversion.convertCustomFieldValues(delta)));
		}
		return ImmutableList.of();
	}

	/**
	 * A removal clears label and url, and a new link then sets them, so a replacement gives four
	 * operations with clears first. Two or more new links fail the state check; a link with
	 * neither label nor location fails the argument check, though one of them may be null.
	 */
	private List<LeanKitUpdateOperation> getWebLinkUpdates(ArtifactDelta delta) {
		List<LeanKitUpdateOperation> updates = new ArrayList<LeanKitUpdateOperation>();
		WebLinksDelta linkDelta = delta.getWebLinksDelta(LeanKitArtifactSchema.EXTERNAL_LINK);
		if (!linkDelta.getRemovedValues().isEmpty()) {
			updates.add(new LeanKitUpdateOperation("externalLink/label", null));
			updates.add(new LeanKitUpdateOperation("externalLink/url", null));
		}
		Preconditions.checkState(linkDelta.getNewValues().size() < 2,
				"Only a single weblink is allowed, got %s", linkDelta);
		if (!linkDelta.getNewValues().isEmpty()) {
			WebLink link = linkDelta.getNewValues().get(0);
			String label = link.getLabel();
			URI url = link.getLocation();
			Preconditions.checkArgument(label != null || url != null,
					"The label and url for the WebLink cannot both be null when setting the external link");
			updates.add(new LeanKitUpdateOperation("externalLink/label", label));
			updates.add(new LeanKitUpdateOperation("externalLink/url", url));
		}
		return updates;
	}

	private List<LeanKitUpdateOperation> getPlanningIncrementsUpdates(ArtifactDelta delta,
			LeanKitToModelConversion conversion) {
		// Any changed planning increment field yields one operation with the ids of all planning
		// increment fields.
		boolean planningIncrementsChanged = FieldIterable.from(delta.getChangedFields())
				.filter(LeanKitFieldProperties.isPlanningIncrement())
				.firstField() != null;

		if (planningIncrementsChanged) {
			return ImmutableList
					.of(new LeanKitUpdateOperation("planningIncrementIds",
							conversion.convertPlanningIncrements(delta)));
		}

		return ImmutableList.of();
	}

	/**
	 * No check when nothing is patched or no stable field changed, e.g. a delta with only
	 * non-stable fields still gets a PATCH but no check.
	 */
	private boolean isRevisionExpectedToChange(ArtifactDelta delta, List<LeanKitUpdateOperation> updates) {
		return !updates.isEmpty() && containsStableField(delta);
	}

	private boolean containsStableField(ArtifactDelta delta) {
		return delta.getChangedFields().stream().anyMatch(field -> field.getVolatility().equals(Volatility.STABLE));
	}

	private void verifyRevisionChange(Map<String, Object> response, Revision originalRevision, Long cardId) {
		// When the PATCH response still shows the original revision, waits one second and reads
		// the card again.
		if (!revisionHasChanged(response, originalRevision)) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// Interruption during the wait goes to the shared connector handler.
				ConnectorInterruptedException.handleInterruptedException(e);
			}
			retrieveAndVerifyRevisionChange(originalRevision, cardId);
		}
	}

	@SuppressWarnings("unchecked")
	private boolean retrieveAndVerifyRevisionChange(Revision originalRevision, Long cardId) {
		Map<String, Object> response = client.doGet("/card/" + cardId, Map.class);
		return revisionHasChanged(response, originalRevision);
	}

	private boolean revisionHasChanged(Map<String, Object> response, Revision originalRevision) {
		// Uses equals, so a response without a revision entry, or one holding another type, counts
		// as changed.
		return !originalRevision.getValue().equals(response.get(LeanKitArtifactSchema.REVISION.getIdentity()));
	}
}
