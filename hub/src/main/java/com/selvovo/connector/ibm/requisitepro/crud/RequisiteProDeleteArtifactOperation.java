/*
 * Deletes a RequisitePro package or requirement, choosing the REST path by whether the handle is a
 * package; the handle is used only for that choice, and the paths carry placeholders for project
 * and key.
 */
package com.selvovo.connector.ibm.requisitepro.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProRqiposStream;
import com.selvovo.connector.ibm.requisitepro.schema.RequisiteProTypes;

import javax.inject.Inject;

public class RequisiteProDeleteArtifactOperation extends DeleteArtifactOperation {
	@Inject
	private RestClient client;

	@Blocking
	@Override
	protected void deleteArtifact(ArtifactHandle handle) {
		if (RequisiteProTypes.isPackage(handle)) {
			deletePackage();
		} else {
			deleteRequirement();
		}
	}

	private void deletePackage() {
		// The GET on the same path runs first and its result is discarded, so the DELETE is only
		// sent if that request returns without throwing.
		ensurePackageExists();

		client.createDelete("/{#$Project}/package/{#$Key}").execute(Void.class);
	}

	private void ensurePackageExists() {
		client.createGet("/{#$Project}/package/{#$Key}").execute(RequisiteProRqiposStream.class);
	}

	private void deleteRequirement() {
		client.createDelete("/{#$Project}/requirement/{#$Key}").execute(Void.class);
	}
}
