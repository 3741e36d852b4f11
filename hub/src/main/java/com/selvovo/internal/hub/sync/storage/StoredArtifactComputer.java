/*
 * Builds an artifact that starts from the stored state and takes only selected fields from a newer
 * artifact. A working copy is created and emptied, then filled in order. First come the stored
 * entity's equivalent fields, then the handle's attributes, then the chosen fields. The second
 * overload takes the schema from another artifact.
 */
package com.selvovo.internal.hub.sync.storage;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.artifact.StoredArtifact;

import java.util.Set;

import org.springframework.stereotype.Component;

@Component
/* package */class StoredArtifactComputer {

	/* package */Artifact updateFieldsAndSchemaOnStoredArtifact(StoredArtifact storedArtifact, Artifact artifact,
			Set<Field<?>> fieldsToUpdate) {
		ArtifactWorkingCopy workingCopy = createEmptyWorkingCopy(artifact);
		return updateFieldsOnWorkingCopy(storedArtifact, artifact, fieldsToUpdate, workingCopy);
	}

	/* package */Artifact updateFieldsAndSchemaOnStoredArtifact(StoredArtifact storedArtifact, Artifact artifact,
			Set<Field<?>> fieldsToUpdate, Artifact artifactWithSchemaToUse) {
		ArtifactWorkingCopy workingCopy = createEmptyWorkingCopy(artifactWithSchemaToUse);
		return updateFieldsOnWorkingCopy(storedArtifact, artifact, fieldsToUpdate, workingCopy);
	}

	private void copyAttributes(Entity sourceEntity, MutableEntity targetEntity) {
		EntityAttributeCopier.from(sourceEntity).to(targetEntity) //
				.equivalentFieldsOnly() //
				.skipMissingTargetFields() //
				.copy();
	}

	private ArtifactWorkingCopy createEmptyWorkingCopy(Artifact artifact) {
		ArtifactWorkingCopy workingCopy = artifact.createWorkingCopy();
		// Clearing every field first means any field no copy fills ends up empty instead of
		// keeping the source artifact's value.
		workingCopy.getSchema().getFields().forEach(workingCopy::clearAttribute);
		return workingCopy;
	}

	private Artifact updateFieldsOnWorkingCopy(StoredArtifact storedArtifact, Artifact artifact,
			Set<Field<?>> fieldsToUpdate, ArtifactWorkingCopy workingCopy) {
		// Order matters because later copies overwrite earlier ones: handle attributes beat stored
		// values, and the requested fields beat both.
		copyAttributes(storedArtifact.getEntity(), workingCopy);
		copyAttributes(artifact.toHandle(), workingCopy);
		EntityAttributeCopier.from(artifact).to(workingCopy).sourceFields(fieldsToUpdate).copy();
		return workingCopy.toArtifact();
	}
}
