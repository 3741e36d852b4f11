/*
 * Saves an artifact's changed fields to its business object, then brings its relationships in line
 * with the changed link fields. The delta is converted and posted to the save endpoint that
 * creation also uses, and the response is not read. Each changed ArtifactLink field is then
 * handled either as a single link, which is linked or unlinked, or as a list of links. For a list,
 * the added and removed entries are compared with the stored artifact before any link or unlink
 * requests are sent.
 */
package com.selvovo.connector.cherwell.servicemanagement.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.cherwell.servicemanagement.convert.ServiceManagementToModelConverter;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObject;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObjectHandle;
import com.selvovo.connector.cherwell.servicemanagement.schema.ServiceManagementFieldTemplates;

import java.util.List;

import javax.inject.Inject;

public class ServiceManagementUpdateArtifactOperation extends
		UpdateArtifactOperation {

	@Inject
	private RestClient client;

	@Inject
	private Conversions conversions;
	
	@Inject
	private ArtifactService artifactService;

	@Override
	protected void updateArtifact(ArtifactDelta delta)
			throws ArtifactNotFoundException {
		client.doPost(
				"/savebusinessobject",
				BusinessObjectHandle.class,
				convertBusinessObject(delta));
		
		// Relationships are updated only after the save, so the object's fields are stored before
		// any link request goes out.
		updateRelationships(delta);
	}

	private BusinessObject convertBusinessObject(ArtifactDelta delta) {
		return new ServiceManagementToModelConverter(conversions, delta)
				.convert();
	}
	
	private void updateRelationships(ArtifactDelta delta) {
		FieldIterable
			.from(delta.getChangedFields())
			.filter(FieldPredicates.ofType(ArtifactLink.class))
			.stream()
			.forEach(field -> updateRelationshipsForField(delta, field));
	}
	
	@SuppressWarnings("unchecked")
	private void updateRelationshipsForField(ArtifactDelta delta, Field<?> field) {
		// A field that is neither a single link nor a list of links is skipped.
		if (ArtifactLink.class.equals(field.getType())) {
			updateSingleRelationship(delta, (Field<ArtifactLink>) field);
		} else if (ArtifactLink.class.equals(field.getComponentType())) {
			updateMultiRelationships(delta, (Field<List<ArtifactLink>>) field);
		}
	}
	
	private void updateSingleRelationship(ArtifactDelta delta, Field<ArtifactLink> field) {
		Artifact artifact = delta.toArtifact();
		// An emptied single link means removal, so the original value is unlinked, and
		// checkNotNull throws NullPointerException if the delta holds none. Otherwise the new
		// target is linked, and the previous target is not unlinked.
		if (artifact.isAttributeEmpty(field)) {
			ArtifactLink removedLink = delta.getChangedFieldOriginalValue(field);
			unlinkRelationship(field, Preconditions.checkNotNull(removedLink));
		} else {
			linkRelationship(field, artifact.getAttributeChecked(field));
		}
	}
	
	private void updateMultiRelationships(ArtifactDelta delta, Field<List<ArtifactLink>> field) {
		if (!delta.getArtifactLinksDelta(field).isEmpty()) {
			// The stored artifact is fetched once per changed list field. For example, original
			// [A,B] with added [B,C] and removed [A,D] sends only a link for C and an unlink for
			// A.
			Artifact originalArtifact = artifactService.retrieveArtifact(delta.toArtifact().toHandle());
			List<ArtifactLink> original = originalArtifact.getAttributeChecked(field);
			for (ArtifactLink addedLink : delta.getArtifactLinksDelta(field).getNewValues()) {
				if (!original.contains(addedLink)) {
					linkRelationship(field, addedLink);
				}
			}
			for (ArtifactLink removedLink : delta.getArtifactLinksDelta(field).getRemovedValues()) {
				if (original.contains(removedLink)) {
					unlinkRelationship(field, removedLink);
				}
			}
		}
	}

	private void linkRelationship(Field<?> field, ArtifactLink addedLink) {
		// The field identity is the relationship id, and the target's type and record id identify
		// the linked object.
		client
			.createGet("/linkrelatedbusinessobject/parentbusobid/{#type}/parentbusobrecid/{#busObRecId}/relationshipid/{relationshipid}/busobid/{busobid}/busobrecid/{busobrecid}", 
					field.getIdentity(),
					addedLink.getTarget().getAttributeChecked(ArtifactFields.TYPE),
					addedLink.getTarget().getAttributeChecked(ServiceManagementFieldTemplates.RECORD_ID))
			.execute(Void.class);
	}

	private void unlinkRelationship(Field<?> field, ArtifactLink removedLink) {
		// Mirrors linkRelationship, but sends a DELETE request to the unlink endpoint.
		client
			.createDelete("/unlinkrelatedbusinessobject/parentbusobid/{#type}/parentbusobrecid/{#busObRecId}/relationshipid/{relationshipid}/busobid/{busobid}/busobrecid/{busobrecid}",
					field.getIdentity(),
					removedLink.getTarget().getAttributeChecked(ArtifactFields.TYPE),
					removedLink.getTarget().getAttributeChecked(ServiceManagementFieldTemplates.RECORD_ID))
			.execute(Void.class);
	}
}
