/*
 * Reads the task parent link from an entity, retrieves the parent artifact, and writes four
 * RootRequest attributes onto a REST entry. It is the counterpart of the entity-direction parent
 * converter. The parent's ID goes into both RootRequestName and RootRequestID, its instance ID
 * into RootRequestInstanceID, and its type is mapped back to a base form name. A parent that
 * cannot be retrieved raises LinkedArtifactNotFoundException before any attribute is set.
 */
package com.selvovo.connector.bmc.remedy.rest.convert;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.partial.ArtifactProfile;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.connector.bmc.remedy.RemedyFormNames;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestEntry;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactFields;

/**
 * Converts the value of the Task Parent field into the RemedyRestEntry fields needed to set it
 * 
 * 
 */
public class RemedyTaskParentToModelConverter {
	private final ArtifactService service;
	/**
	 * The entity whose TASK_PARENT attribute supplies the link to the parent.
	 */
	private final Entity entity;

	public RemedyTaskParentToModelConverter(ArtifactService service, Entity entity) {
		this.service = service;
		this.entity = entity;
	}

	public void convertParentLinkFieldOnto(RemedyRestEntry restEntry) {
		Artifact parent = getParentArtifact();
		// Both IDs are read with checked getters, so the retrieval profile must include ID and
		// INSTANCE_ID.
		String parentId = parent.getAttributeChecked(RemedyArtifactFields.ID_TEMPLATE);
		String parentInstanceId = parent.getAttributeChecked(RemedyArtifactFields.INSTANCE_ID_TEMPLATE);

		restEntry.setAttribute("RootRequestInstanceID", parentInstanceId);
		restEntry.setAttribute("RootRequestName", parentId);
		// The same parent ID is written under two REST names: RootRequestName and RootRequestID.
		restEntry.setAttribute("RootRequestID", parentId);
		// The parent's type is turned into the Remedy base form name, the reverse of the
		// entity-direction mapping.
		restEntry.setAttribute("RootRequestFormName", RemedyFormNames
				.getBaseFormNameForType(parent.getAttributeChecked(ArtifactFields.TYPE)));
	}

	private Artifact getParentArtifact() {
		// The entity must hold a task parent link, because the checked getter is used here.
		ArtifactHandle parentHandle = entity.getAttributeChecked(RemedyArtifactFields.TASK_PARENT)
				.getTarget();
		ArtifactProfile profile = service.newArtifactProfileBuilder().asAllowList()
				.include(RemedyArtifactFields.ID)
				.include(RemedyArtifactFields.INSTANCE_ID)
				.create();
		try {
			// The profile asks only for the ID and instance ID fields; a not-found error is
			// rewrapped as LinkedArtifactNotFoundException.
			return service.retrieveArtifact(parentHandle, profile);
		} catch (ArtifactNotFoundException e) {
			throw new LinkedArtifactNotFoundException("Task Parent is invalid", e);
		}
	}

}
