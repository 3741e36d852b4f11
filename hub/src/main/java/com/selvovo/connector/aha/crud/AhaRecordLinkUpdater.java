/*
 * Applies added and removed record links from one link field of an ArtifactDelta through the REST
 * client. Removed links are deleted by their own link id first. Added links are then POSTed. When
 * the field's LINK_DIRECTION is LINKED_ARTIFACT_IS_PARENT, an added link is posted on the target,
 * with this artifact as the record. Otherwise it is posted on this artifact, with the target as
 * the record. Both kinds carry the field's LINK_TYPE_ID.
 */
package com.selvovo.connector.aha.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactLinksDelta;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactLinkFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.aha.model.AhaAddRecordLink;
import com.selvovo.connector.aha.model.AhaLinkDirections;
import com.selvovo.connector.aha.model.AhaNewRecordLink;
import com.selvovo.connector.aha.model.AhaTypes;
import com.selvovo.connector.aha.schema.AhaArtifactHandleSchema;
import com.selvovo.connector.aha.schema.AhaFieldProperties;

import java.util.List;

public class AhaRecordLinkUpdater {
	/**
	 * The {id} placeholder is filled from the argument given to createDelete.
	 */
	private static final String REST_RELATIVE_RECORD_LINK_DELETE_PATH = "record_links/{id}";

	/**
	 * Uses the {#...} placeholders and, unlike the parent path, is called with no arguments.
	 */
	private static final String REST_RELATIVE_RECORD_LINK_CREATE_PATH = "{#$type}s/{#id}/record_links";

	// record links created on the linked (parent) artifact, whose type and id are passed as arguments
	private static final String REST_RELATIVE_PARENT_RECORD_LINK_CREATE_PATH = "{type}s/{id}/record_links";

	private final RestClient client;

	public AhaRecordLinkUpdater(RestClient client) {
		super();
		this.client = client;
	}

	/**
	 * mainArtifactId comes from the artifact's handle and is read even when the delta holds only
	 * removals. getAttributeChecked is used to read it.
	 */
	public void updateRecordLinkField(ArtifactDelta artifactDelta, Field<List<ArtifactLink>> field) {
		ArtifactLinksDelta linksDelta = artifactDelta.getArtifactLinksDelta(field);
		String mainArtifactId = artifactDelta.toArtifact().toHandle().getAttributeChecked(
				AhaArtifactHandleSchema.ID);

		// Handle removed links first
		for (ArtifactLink removedLink : linksDelta.getRemovedValues()) {
			// The ID used here belongs to the link itself, not to its target.
			removeLink(removedLink.getAttributeChecked(ArtifactLinkFields.ID));
		}
		String mainArtifactType = AhaTypes.getTypeFieldIdentity(artifactDelta.toArtifact());
		for (ArtifactLink newLink : linksDelta.getNewValues()) {
			addLink(newLink.getTarget(), mainArtifactId, mainArtifactType, field);
		}
	}

	
	private void removeLink(String removedLinkId) {
		client.createDelete(REST_RELATIVE_RECORD_LINK_DELETE_PATH, removedLinkId).execute(Void.class);
	}

	/**
	 * A field without the LINK_DIRECTION property is never a child link field. The comparison is
	 * made against the enum constant's name.
	 */
	private boolean isChildLinkField(Field<?> field){
		return field.hasProperty(AhaFieldProperties.LINK_DIRECTION) && field.getPropertyChecked(AhaFieldProperties.LINK_DIRECTION).equals(AhaLinkDirections.LINKED_ARTIFACT_IS_PARENT.name());
	}
	private void addLink(ArtifactHandle target, String mainArtifactId, String mainArtifactType, Field<?> field) {
		if(isChildLinkField(field)){
			// The path is the target's (its type and id); the record sent is this artifact (its type and id).
			AhaNewRecordLink recordLink = new AhaNewRecordLink(mainArtifactType, mainArtifactId, field.getProperty(AhaFieldProperties.LINK_TYPE_ID));
			client.createPost(REST_RELATIVE_PARENT_RECORD_LINK_CREATE_PATH, target.getAttributeChecked(AhaArtifactHandleSchema.TYPE).getId(), target.getAttributeChecked(AhaArtifactHandleSchema.ID)).execute(Void.class, new AhaAddRecordLink(recordLink));
		} else {
			// The target's TYPE and ID describe the record being linked.
			AhaNewRecordLink recordLink = new AhaNewRecordLink(target.getAttributeChecked(AhaArtifactHandleSchema.TYPE).getId(),
					target.getAttributeChecked(AhaArtifactHandleSchema.ID), field.getProperty(AhaFieldProperties.LINK_TYPE_ID));
			client.createPost(AhaRecordLinkUpdater.REST_RELATIVE_RECORD_LINK_CREATE_PATH).execute(Void.class, new AhaAddRecordLink(recordLink)); 
		}
	}

	

	
	
}
