/*
 * Carries out a workflow transition on a remote work item in two steps: it posts any transition
 * comment, then sends an "editissue" command over SOAP that sets the target state and the other
 * changed fields. performTransition reads the numeric id from the handle and turns the delta into
 * a Transition. It then passes both through postTransitionComment and transitionArtifact, in that
 * order. buildRequest fixes the selection and the state field, then hands the builder to
 * IntegrityRequestCreator, which appends the remaining changed fields and creates the request.
 */
package com.selvovo.connector.ptc.integrity.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.TransitionFields;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.transition.PerformArtifactTransitionOperation;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.TransitionDelta;
import com.selvovo.connector.ptc.integrity.comments.IntegrityPostCommentsOperation;
import com.selvovo.connector.ptc.integrity.convert.fields.IntegrityLocalizedFieldNames;
import com.selvovo.connector.ptc.integrity.model.IntegrityCommandBuilder;
import com.selvovo.connector.ptc.integrity.model.IntegrityCommandRequest;
import com.selvovo.connector.ptc.integrity.model.IntegrityCreateWorkItemResponse;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFields;

import java.util.Set;

import javax.inject.Inject;

public class IntegrityPerformArtifactTransitionOperation extends PerformArtifactTransitionOperation {
	@Inject
	private ArtifactRepository repository;
	@Inject
	private SoapClient soapClient;
	@Inject
	private Conversions conversions;
	@Inject
	private RepositoryStateProvider repositoryStateProvider;

	@Override
	protected void performTransition(ArtifactHandle artifactHandle, TransitionDelta transitionDelta) {
		// The id selects the item in both the comment post and the edit command.
		Long issueId = artifactHandle.getAttributeChecked(IntegrityFields.ID);
		Transition transition = transitionDelta.toTransition();
		Set<Field<?>> changedFields = transitionDelta.getChangedFields();
		// The comment is posted before the edit, so if posting it throws, the state change is
		// never sent.
		postTransitionComment(issueId, transition);
		transitionArtifact(issueId, transition, changedFields);
	}

	private void postTransitionComment(Long issueId, Transition transition) {
		// A transition whose schema has no comment field, or whose comment is empty, posts nothing
		// and goes straight to the edit; the schema check also guards the getFieldChecked call
		// below.
		if (hasTransitionComment(transition)) {
			String commentContent = transition.getAttributeChecked(TransitionFields.COMMENT).getContent();
			// The comment goes through its own operation built from the same injected client,
			// repository and conversions; IntegrityRequestCreator filters the transition comment
			// field out, so it is not sent a second time in the edit command.
			new IntegrityPostCommentsOperation(soapClient, repository, conversions).postComment(
					transition.getSchema().getFieldChecked(TransitionFields.COMMENT), issueId, commentContent);
		}
	}

	private boolean hasTransitionComment(Transition transition) {
		return transition.getSchema().hasField(TransitionFields.COMMENT)
				&& !transition.isAttributeEmpty(TransitionFields.COMMENT);
	}

	private void transitionArtifact(Long issueId, Transition transition, Set<Field<?>> changedFields) {
		IntegrityCommandRequest request = this.buildRequest(issueId, transition, changedFields);
		// The response is mapped to IntegrityCreateWorkItemResponse but not read here; only the
		// call's effect matters.
		this.soapClient.doCall("2009/Generic/", IntegrityCreateWorkItemResponse.class, request);
	}

	private IntegrityCommandRequest buildRequest(Long issueId, Transition transition, Set<Field<?>> changedFields) {
		// The state field name is localized for the repository's current state so it matches the
		// server's field names; the selection is the id as a decimal string, e.g. 4711 becomes
		// "4711".
		IntegrityCommandBuilder requestBuilder = IntegrityCommandBuilder
				.newIntegrityCommandBuilder(repository, "editissue")
				.withSelection(String.valueOf(issueId))
				.withField(IntegrityLocalizedFieldNames.state(repositoryStateProvider.get()),
						IntegrityTransitionIdGenerator.getTargetStateValue(transition));
		return new IntegrityRequestCreator(conversions).getRequest(transition, changedFields,
				requestBuilder);
	}
}
