/*
 * Applies a workflow transition to a bug. The transition delta is turned into a Transition, every
 * field of its schema is converted into a payload, and the payload is sent as a PUT to the bug.
 * The response is ignored.
 */
package com.selvovo.connector.mozilla.bugzilla.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.transition.PerformArtifactTransitionOperation;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.TransitionDelta;
import com.selvovo.connector.mozilla.bugzilla.convert.BugzillaToPayloadConverter;

import java.util.Map;

import javax.inject.Inject;

public class BugzillaPerformTransitionOperation extends PerformArtifactTransitionOperation {

	@Inject
	private Conversions conversions;

	@Inject
	private RestClient client;

	@Override
	protected void performTransition(ArtifactHandle artifactHandle, TransitionDelta transitionDelta) {
		Transition transition = transitionDelta.toTransition();
		// The transition goes through the same PUT endpoint used for ordinary bug edits, not
		// through a separate transition resource.
		client.createPut("/bug/{#id}").execute(Void.class, convertToRestPayload(transition));
	}

	private Map<String, Object> convertToRestPayload(Transition transition) {
		// All schema fields of the transition are converted, not only changed ones, so every
		// transition attribute is sent.
		return BugzillaToPayloadConverter
				.convert(conversions.forEntity(transition), transition.getSchema().getFields())
				.getPayload();
	}

}
