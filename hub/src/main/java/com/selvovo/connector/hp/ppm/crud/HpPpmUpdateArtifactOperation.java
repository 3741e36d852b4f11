/*
 * Routes an artifact update by the artifact's TYPE attribute: a value equal to the task type goes
 * to HpPpmTaskUpdater, and any other value goes to HpPpmRequestUpdater. Both get the injected
 * clients, and a new updater is built for each call.
 */
package com.selvovo.connector.hp.ppm.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.ppm.options.HpPpmTypeOptionsOperation;
import com.selvovo.connector.hp.ppm.schema.HpPpmFields;

import javax.inject.Inject;

public class HpPpmUpdateArtifactOperation extends UpdateArtifactOperation {
	@Inject
	private SoapClient soapClient;

	@Inject
	private RestClient restClient;

	@Inject
	private ArtifactRepository repository;

	@Inject
	private Conversions conversions;

	@Override
	@Blocking
	protected void updateArtifact(ArtifactDelta artifactDelta) {
		@SuppressWarnings("null")
		ValueWithLabel type = artifactDelta.toArtifact()
				.getAttributeChecked(HpPpmFields.TYPE);

		// ValueWithLabel equality decides the route, so any type not equal to TASK_TYPE is handled
		// as a request.
		if (type.equals(HpPpmTypeOptionsOperation.TASK_TYPE)) {
			new HpPpmTaskUpdater(soapClient, restClient, repository, conversions)
					.update(artifactDelta);
		} else {
			new HpPpmRequestUpdater(soapClient, restClient, conversions).update(artifactDelta);
		}
	}
}
