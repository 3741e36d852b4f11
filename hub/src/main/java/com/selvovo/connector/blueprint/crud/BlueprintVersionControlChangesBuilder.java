/*
 * Wraps the handle's numeric ID and project id into a one-element list of
 * BlueprintVersionControlArtifact.
 */
package com.selvovo.connector.blueprint.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.blueprint.model.BlueprintVersionControlArtifact;
import com.selvovo.connector.blueprint.schema.BlueprintFieldTemplates;

import java.util.Collections;
import java.util.List;

public class BlueprintVersionControlChangesBuilder {

	private final ArtifactHandle handle;

	public BlueprintVersionControlChangesBuilder(ArtifactHandle handle) {
		this.handle = handle;
	}

	public List<BlueprintVersionControlArtifact> build() {
		// The cast unboxes the ID value, so a null value there would throw a NullPointerException.
		long id = (long) handle.getAttributeChecked(BlueprintFieldTemplates.ID);
		ValueWithLabel project = handle.getAttributeChecked(ArtifactFields.PROJECT);
		return Collections.singletonList(new BlueprintVersionControlArtifact(id, project.getId()));
	}
}
