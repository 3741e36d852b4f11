package com.selvovo.connector.whitehat.sentinel.crud;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.TransitionFields;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.transition.ListArtifactTransitionsOperation;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.connector.whitehat.sentinel.schema.SentinelDastVulnerabilityArtifactSchema;
import com.selvovo.connector.whitehat.sentinel.schema.SentinelIsDastVulnerability;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Only DAST vulnerabilities have transitions: an open one can have its risk accepted or be marked invalid, and an
 * accepted or invalid one can be reopened. The transition id is the status it leads to.
 */
public class SentinelListTransitionsOperation extends ListArtifactTransitionsOperation {

	/**
	 * These are the server's status values and also the transition ids, so performing a transition
	 * sends its id as the new status.
	 */
	static final String OPEN = "open";

	static final String ACCEPTED = "accepted";

	static final String INVALID = "invalid";

	private static final Field<String> ID = Fields.newStringField().mapsTo(TransitionFields.ID).required().readOnly()
			.create();

	private static final Field<String> LABEL = Fields.newStringField().mapsTo(TransitionFields.LABEL).required()
			.readOnly().create();

	@Override
	protected @Nullable List<Transition> listTransitions(Artifact artifact) {
		// Other artifact types get an empty list, not null.
		if (!new SentinelIsDastVulnerability().isSatisfied(artifact)) {
			return ImmutableList.of();
		}
		String status = artifact.getAttribute(SentinelDastVulnerabilityArtifactSchema.STATUS);
		if (OPEN.equals(status)) {
			return ImmutableList.of(transition(ACCEPTED, "Accept Risk"), transition(INVALID, "Mark Invalid"));
		} else if (ACCEPTED.equals(status) || INVALID.equals(status)) {
			return ImmutableList.of(transition(OPEN, "Reopen"));
		}
		// Any other status, or none at all, offers no transitions.
		return ImmutableList.of();
	}

	private Transition transition(String targetStatus, String label) {
		// The id attribute holds the target status, e.g. "accepted", which
		// SentinelPerformTransitionOperation sends unchanged.
		return newTransitionBuilder(ID, LABEL).setAttribute(ID, targetStatus).setLabel(label).create();
	}
}
