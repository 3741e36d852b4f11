/*
 * Builds the list of transitions a Bugzilla bug can take from its current status. It reads the
 * status field's options from /field/bug/bug_status and wraps them, together with the artifact, in
 * a BugzillaStatusOptionsHelper. It then walks the current status's available transitions, turning
 * each target status into zero or one Transition through the shared transitionBuilder. Closed
 * targets get a transition that asks for a resolution. Open targets may need a milestone, which is
 * decided from the repository state's parameters and the artifact's product.
 */
package com.selvovo.connector.mozilla.bugzilla.options;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.transition.ListArtifactTransitionsOperation;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaAvailableTransition;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaStatus;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaStatusApiListResponse;
import com.selvovo.connector.mozilla.bugzilla.repository.BugzillaRepositoryState;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaArtifactSchema;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaFieldBuilders;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaTransitionBuilder;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class BugzillaListTransitionsOperation extends ListArtifactTransitionsOperation {
	@Inject
	private RestClient client;

	@Inject
	private RepositoryStateProvider stateProvider;

	/**
	 * The builder creates each Transition through this operation's newTransitionBuilder and is
	 * shared by every call.
	 */
	private final BugzillaTransitionBuilder transitionBuilder = new BugzillaTransitionBuilder(this::newTransitionBuilder);

	@Override
	protected @Nullable List<Transition> listTransitions(Artifact artifact) {
		List<Transition> transitions = new LinkedList<>();

		BugzillaStatusOptionsHelper helper = new BugzillaStatusOptionsHelper(artifact, retrieveStatusFieldOptions());
		// A closed bug gets, ahead of all the others, a transition to its own current status that
		// carries a resolution.
		if (helper.isCurrentStatusClosed()) {
			transitions.add(transitionBuilder.createTransitionWithResolution(artifact, helper.currentStatus()));
		}
		for (BugzillaAvailableTransition availableTransition : helper.availableTransitions()) {
			// The target status is looked up by name in the field options fetched above.
			BugzillaStatus targetStatus = helper.statusOption(availableTransition);
			transitions.addAll(getTransitionForTargetStatus(artifact, helper, targetStatus));
		}

		return transitions;
	}

	private List<BugzillaStatus> retrieveStatusFieldOptions() {
		BugzillaStatusApiListResponse predecessors = client.doGet(
				"/field/bug/bug_status", BugzillaStatusApiListResponse.class);
		// getSingleObject yields an Optional, and an empty one raises ConnectorException instead
		// of returning an empty option list.
		return predecessors.getSingleObject().orElseThrow(() -> new ConnectorException("Unable to discover status field options")).getStatusOptions();
	}

	private List<Transition> getTransitionForTargetStatus(Artifact artifact,
														  BugzillaStatusOptionsHelper helper, BugzillaStatus targetStatus) {
		// An open UNCONFIRMED target yields an empty list unless the product allows it. Every
		// closed target yields exactly one resolution transition.
		if (targetStatus.isAnOpenStatus()) {
			if (helper.isNotInvalidUnconfirmedOption(targetStatus)) {
				return Collections.singletonList(getTransitionToValidOpenStatus(artifact, targetStatus));
			} else {
				return Collections.emptyList();
			}
		} else {
			return Collections.singletonList(transitionBuilder.createTransitionWithResolution(artifact, targetStatus));
		}
	}

	private Transition getTransitionToValidOpenStatus(Artifact artifact, BugzillaStatus targetStatus) {
		if (isMilestoneRequired(targetStatus, artifact)) {
			// A milestone is required in this case
			return transitionBuilder.createTransitionWithMilestone(artifact, targetStatus);
		}
		// A milestone is not required in this case
		return transitionBuilder.createTransition(artifact, targetStatus);
	}

	/**
	 * This is true only when all three checks hold, for example a target named IN_PROGRESS, the
	 * installation flag set to 1, and a milestone equal to the product's defaultMilestone. A
	 * target named CONFIRMED returns false before the repository state is read.
	 */
	public boolean isMilestoneRequired(BugzillaStatus targetStatus, Artifact artifact) {
		return "IN_PROGRESS".equals(targetStatus.getName()) && isMilestoneRequiredForInProgressStatus()
				&& milestoneIsNotSet(artifact);
	}

	private boolean isMilestoneRequiredForInProgressStatus() {
		return BugzillaRepositoryState.getBugzillaParameters(stateProvider).isMilestoneRequiredForInProgressStatus();
	}

	private boolean milestoneIsNotSet(Artifact artifact) {
		ValueWithLabel product = artifact.getAttributeChecked(BugzillaArtifactSchema.PRODUCT);
		String defaultMilestoneName = product.getProperty("defaultMilestone");
		// the milestone counts as not set while it is still the product's default milestone
		return defaultMilestoneName
				.equals(artifact.getAttributeChecked(BugzillaFieldBuilders.milestone().create()).getId());
	}

}
