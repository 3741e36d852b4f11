package com.selvovo.connector.whitehat.sentinel.crud;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.transition.PerformArtifactTransitionOperation;
import com.selvovo.artifacts.types.TransitionDelta;
import com.selvovo.connector.whitehat.sentinel.schema.SentinelArtifactHandleSchema;

import javax.inject.Inject;

/**
 * Sets the status of a DAST vulnerability to the one the transition leads to, see
 * {@link SentinelListTransitionsOperation}.
 */
public class SentinelPerformTransitionOperation extends PerformArtifactTransitionOperation {

	@Inject
	private RestClient client;

	@Override
	protected void performTransition(ArtifactHandle handle, TransitionDelta transition) {
		// The body is a single property, e.g. {"status": "invalid"}, and the response is not read.
		client.createPut("/vuln/{id}", handle.getAttributeChecked(SentinelArtifactHandleSchema.ID))
				.execute(Void.class, ImmutableMap.of("status", transition.toTransition().getId()));
	}
}
