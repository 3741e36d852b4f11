/*
 * Sends one artifact change to the RequisitePro server as either a package update or a requirement
 * update. updateArtifact turns the delta into an artifact to read the project, type and key, then
 * branches on the type: packages go to updatePackage and every other type goes to
 * updateRequirement. Each branch builds its own payload from the delta. Each branch then sends
 * that payload through a client created for the project from the injected REST client.
 */
package com.selvovo.connector.ibm.requisitepro.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ibm.requisitepro.RequisiteProClient;
import com.selvovo.connector.ibm.requisitepro.RequisiteProFields;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProPackages;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProRequirements;
import com.selvovo.connector.ibm.requisitepro.schema.RequisiteProDefineArtifactSchemaScopeOperation;
import com.selvovo.connector.ibm.requisitepro.schema.RequisiteProTypes;

import javax.inject.Inject;

public class RequisiteProUpdateArtifactOperation extends UpdateArtifactOperation {

	/**
	 * The single injected REST client is handed to every per-project client this class creates. It
	 * is the only state the operation holds.
	 */
	@Inject
	private RestClient client;

	@Override
	protected void updateArtifact(ArtifactDelta input) throws ArtifactNotFoundException {

		// The delta is turned into an artifact only to read the project, type and key. The
		// payloads themselves are built from the delta.
		Artifact artifact = input.toArtifact();
		ValueWithLabel project = artifact
		        .getAttributeChecked(RequisiteProDefineArtifactSchemaScopeOperation.PROJECT);
		ValueWithLabel type = artifact
		        .getAttributeChecked(RequisiteProDefineArtifactSchemaScopeOperation.TYPE);
		Long key = artifact.getAttributeChecked(RequisiteProFields.KEY);
		if (RequisiteProTypes.isPackage(type)) {
			// Packages are read by key before the update, and the result is discarded.
			// Requirements get no such read before their update.
			RequisiteProClient.create(client, project).getPackage(key);
			updatePackage(input, project, key);
		} else {
			updateRequirement(input, project, type, key);
		}

	}

	private void updatePackage(ArtifactDelta input, ValueWithLabel project, Long key) {
		RequisiteProPackages payload = new RequisiteProPackagesBuilder().fromDelta(input);
		RequisiteProClient.create(client, project).updatePackage(key, payload);
	}

	private void updateRequirement(ArtifactDelta input, ValueWithLabel project, ValueWithLabel type, Long key) {
		// The requirement payload builder is created from the type's id, so only this branch
		// depends on the type.
		RequisiteProRequirements payload = RequisiteProRequirementsBuilder.create(type.getId()).fromDelta(input);
		RequisiteProClient.create(client, project).updateRequirement(key, payload);
	}

	
}
