/*
 * Creates a new artifact from a delta by choosing one of two creators. When the artifact's type
 * equals the task type, the task creator handles it using both the REST and SOAP clients. Every
 * other type goes to the request creator. Each creator gets a fresh handle builder and the
 * injected conversions.
 */
package com.selvovo.connector.hp.ppm.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.ppm.options.HpPpmTypeOptionsOperation;

import javax.inject.Inject;

public class HpPpmCreateArtifactOperation extends CreateArtifactOperation {

	@Inject
	private SoapClient soapClient;

	@Inject
	private RestClient restClient;

	@Inject
	private Conversions conversions;

	@Override
	protected ArtifactHandle createArtifact(final ArtifactDelta input) {
		Artifact artifact = input.toArtifact();
		if (isTaskType(artifact)) {
			return new HpPpmTaskCreator(restClient, soapClient, newHandleBuilder(), conversions).create(artifact);
		}
		// Unlike the task path, this path passes the original delta to the creator along with the
		// artifact.
		return new HpPpmRequestCreator(restClient, newHandleBuilder(), conversions).create(artifact, input);
	}

	private boolean isTaskType(Artifact artifact) {
		// Throws ClassCastException if the type attribute is not a ValueWithLabel, and fails when
		// it is absent because getAttributeChecked is used.
		return artifact.getAttributeChecked(ArtifactFields.TYPE)
				.equals(HpPpmTypeOptionsOperation.TASK_TYPE);
	}
}
