/*
 * Pushes a changed artifact back to the remote server as a series of REST calls, driven by the
 * fields the delta reports as changed. The entry point first rewrites test and defect links, then
 * PUTs the converted field values to the entity URL, then posts new comments, and finally rewrites
 * the test script, so link and field updates are sent before comments and script changes. The
 * entity PUT may be followed by a blocked-reason PUT and, for manual runs, by a wait for a stable
 * version stamp. The injected client and repository state provider are shared by these steps.
 */
package com.selvovo.connector.hp.nga.crud;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.testmanagement.TestManagementFields;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.connector.hp.nga.HpNgaCreateManualRunGuardedSuspender;
import com.selvovo.connector.hp.nga.HpNgaDefectLinkUpdater;
import com.selvovo.connector.hp.nga.HpNgaEntityType;
import com.selvovo.connector.hp.nga.HpNgaTestSuiteLinkToTestUtil;
import com.selvovo.connector.hp.nga.convert.HpNgaToArtifactModelConverter;
import com.selvovo.connector.hp.nga.convert.HpNgaToCommentModelConverter;
import com.selvovo.connector.hp.nga.exception.HpNgaUserTagNotFoundException;
import com.selvovo.connector.hp.nga.model.HpNgaEntity;
import com.selvovo.connector.hp.nga.model.HpNgaEntityCollection;
import com.selvovo.connector.hp.nga.model.HpNgaScript;
import com.selvovo.connector.hp.nga.options.HpNgaListTestStepTypeOptionsOperation;
import com.selvovo.connector.hp.nga.repository.HpNgaRepositoryStateRetriever;
import com.selvovo.connector.hp.nga.rest.HpNgaMqmUiClientTypeRequestProcessor;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldBuilders;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldTemplates;
import com.selvovo.connector.hp.nga.schema.HpNgaFields;
import com.selvovo.connector.hp.nga.schema.HpNgaTestStepSchema;
import com.selvovo.connector.hp.nga.url.HpNgaUrlBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class HpNgaUpdateArtifactOperation extends UpdateArtifactOperation {

	@Inject
	private AuthenticationStateProvider authenticationStateProvider;

	@Inject
	private RepositoryStateProvider repositoryStateProvider;

	@Inject
	private RestClient client;

	@Inject
	private Conversions conversions;

	@Inject
	private ArtifactService artifactService;

	@Inject
	private HpNgaDefectLinkUpdater hpNgaDefectLinkUpdater;

	@Override
	protected void updateArtifact(ArtifactDelta artifactDelta) throws ArtifactNotFoundException {
		// The artifact is derived once from the delta and passed to each step, so all of them read
		// the same post-change values.
		Artifact artifact = artifactDelta.toArtifact();
		updateTestLinks(artifact, artifactDelta);
		updateDefectLinks(artifact, artifactDelta);
		updateArtifact(artifactDelta, artifact, convertToModel(artifactDelta));
		updateComments(artifact, artifactDelta);
		// When the script or steps-string fields and the structured steps field all changed, two
		// script PUTs are sent, and the one built from the structured steps goes last.
		updateTestStepsString(artifact, artifactDelta);
		updateTestSteps(artifact, artifactDelta);

	}

	private void updateArtifact(ArtifactDelta artifactDelta, Artifact artifact, HpNgaEntity entity) {
		// When conversion yields no attributes, this method does nothing, so the blocked-reason
		// PUT and the manual-run wait are skipped as well.
		if (!entity.getAttributes().isEmpty()) {
			try {
				client.doPut(HpNgaUrlBuilder.buildEntityUrl(artifactDelta.toArtifact(), repositoryStateProvider.get()),
						HpNgaEntity.class, entity);
				// Runs only after the main PUT returns, because it sends the emptied blocked
				// reason again on top of that update.
				updateBlockedReasonIfNeeded(artifactDelta, artifact, entity);

				if (isManualRunType(artifact)) {
					// wait until the updated run reports a stable version stamp
					new HpNgaCreateManualRunGuardedSuspender(client).waitForStableVersionStamp(artifact, conversions);
				}

			} catch (HpNgaUserTagNotFoundException e) {
				// drop the cached tag options so they are reloaded, then rethrow
				Field<?> tagField = getTagField(artifact);
				// The tag field is non-null only when the schema has a user tags field;
				// invalidating it drops the cached tag options so they are fetched again.
				if (tagField != null) {
					artifactService.getConnector().getRepositoryService(artifactService.getRepository())
							.invalidateCache(tagField);

					throw e;
				}
			}
		}
	}

	/**
	 * Compares the id of the artifact's entity attribute with the manual run type id.
	 */
	private boolean isManualRunType(Artifact artifact) {
		return artifact.getAttributeChecked(HpNgaFields.ENTITY).getId().equals(
				HpNgaEntityType.HpNgaSupportedEntityType.MANUAL_RUN.getId());
	}

	/**
	 * Returns null when the schema has no user tags field.
	 */
	@Nullable
	private Field<List<ValueWithLabel>> getTagField(Artifact artifact) {
		return artifact.getSchema().getField(HpNgaFieldTemplates.USER_TAGS);
	}

	private void updateTestStepsString(Artifact artifact, ArtifactDelta artifactDelta) {
		if (shouldUpdateTestStepsString(artifactDelta.getChangedFields())) {
			// A null steps string is sent as an empty script instead of being skipped.
			updateTestSteps(Strings.nullToEmpty(artifact.getAttribute(HpNgaFieldTemplates.TEST_STEPS_STRING)));
		}
	}

	/**
	 * contains depends on Field equality, so a field freshly created from a builder must equal the
	 * one in the delta; a change to either the script or the steps string triggers a rewrite.
	 */
	private boolean shouldUpdateTestStepsString(Set<Field<?>> changedFields) {
		return changedFields.contains(HpNgaFieldBuilders.getScriptFieldBuilder().create())
				|| changedFields.contains(HpNgaFieldBuilders.getTestStepsStringFieldBuilder().create());
	}

	private void updateTestSteps(Artifact artifact, ArtifactDelta artifactDelta) {
		if (artifactDelta.getChangedFields().contains(HpNgaFieldBuilders.getTestStepsFieldBuilder().create())) {
			List<TestStep> testSteps = artifact.getAttributeChecked(TestManagementFields.TEST_STEPS);
			updateTestSteps(Strings.nullToEmpty(getJoinedTestStepString(testSteps)));
		}
	}

	private void updateTestSteps(String steps) {
		// The whole script is replaced in one PUT, with the given text as the payload.
		HpNgaScript payload = new HpNgaScript(steps);
		client.doPut("/api/shared_spaces/{#sharedSpace}/workspaces/{#workspace}/tests/{#id}/script",
				HpNgaEntity.class, payload);
	}

	/**
	 * Example: steps action "Open", validation "Check" and action with an empty description give
	 * "\n- Open", then "\n- Open\n- ?Check"; the empty step is skipped, and stripping the first
	 * newline returns "- Open\n- ?Check".
	 */
	private String getJoinedTestStepString(List<TestStep> testSteps) {
		String joinedTestSteps = "";
		for (TestStep testStep : testSteps) {
			String description = testStep.getAttribute(HpNgaTestStepSchema.DESCRIPTION);
			// The delimiter chosen for a step is placed before that step's description, so a
			// validation step's text is prefixed with "- ?".
			String newStepDelimiter = isValidationTestStep(testStep) ? "\n- ?" : "\n- ";

			// Steps with a null or empty description are dropped without leaving a delimiter.
			if (!Strings.isNullOrEmpty(description)) {
				joinedTestSteps = Joiner.on(newStepDelimiter).join(joinedTestSteps, description);
			}
		}
		return getJoinedTestStepsWithoutNewLineDelimiter(joinedTestSteps);
	}

	private boolean isValidationTestStep(TestStep testStep) {
		ValueWithLabel testStepType = testStep.getAttribute(HpNgaTestStepSchema.TEST_STEP_TYPE);
		return HpNgaListTestStepTypeOptionsOperation.VALIDATION_STEP.equals(testStepType);
	}

	/**
	 * Only the first newline is removed; the leading dash stays, and an empty string comes back
	 * unchanged.
	 */
	private String getJoinedTestStepsWithoutNewLineDelimiter(String joinedTestSteps) {
		if (joinedTestSteps.startsWith("\n")) {
			return joinedTestSteps.substring(1);
		}
		return joinedTestSteps;
	}

	/**
	 * Both filters must pass: the field must hold ArtifactLink or ContainerLink values and have
	 * one of the two test link identities. Each matching field gets its own helper instance and
	 * its full current target list.
	 */
	private void updateTestLinks(Artifact artifact, ArtifactDelta artifactDelta) {
		artifactDelta
				.getChangedFields()
				.stream()
				.filter(field -> ArtifactLink.class.equals(field.getComponentType())
						|| ContainerLink.class.equals(field.getComponentType()))
				.filter(field -> "link_to_test".equals(field.getIdentity())
						|| "link_to_test_suite".equals(field.getIdentity()))
				.forEach(
						field -> new HpNgaTestSuiteLinkToTestUtil(client).updateLinks(artifact,
								getTargets(artifact, field)));
	}

	private void updateDefectLinks(Artifact artifact, ArtifactDelta artifactDelta) {
		artifactDelta
				.getChangedFields()
				.stream()
				.filter(f -> HpNgaFieldTemplates.LINK_TO_DEFECTS.equals(f.getFieldTemplate()))
				.forEach(f -> hpNgaDefectLinkUpdater.updateLinks(artifact, artifactDelta));
	}

	/**
	 * The unchecked casts rely on the component type being ArtifactLink or ContainerLink, as
	 * filtered by the caller; ArtifactLink targets are mapped without a null check, while
	 * ContainerLink entries with a null target are dropped.
	 */
	private List<ArtifactHandle> getTargets(Artifact artifact, Field<?> field) {
		if (ArtifactLink.class.equals(field.getComponentType())) {
			return ((List<ArtifactLink>) artifact.getAttributeChecked(field)).stream().map(ArtifactLink::getTarget)
					.collect(Collectors.toList());
		}
		// the case for ContainerLinks
		return ((List<ContainerLink>) artifact.getAttributeChecked(field)).stream().filter(link -> link.getTarget() != null)
				.map(ContainerLink::getTarget).collect(Collectors.toList());
	}

	private HpNgaEntity convertToModel(ArtifactDelta artifactDelta) {
		ToModelValueConversion conversion = conversions.forEntity(artifactDelta);
		// The converter works from the delta, and the resulting attribute map may be empty, which
		// the caller checks before sending.
		HpNgaToArtifactModelConverter builder = new HpNgaToArtifactModelConverter(conversion, artifactDelta);
		return new HpNgaEntity(builder.convert());
	}

	private void updateBlockedReasonIfNeeded(ArtifactDelta artifactDelta, Artifact artifact, HpNgaEntity entity) {
		if (shouldUpdateBlockedReason(artifactDelta, artifact)) {
			// put the emptied blocked reason again, this time with the MQM UI client type header
			RestRequest request = client.with(
					new HpNgaMqmUiClientTypeRequestProcessor(authenticationStateProvider)).createPut(
					HpNgaUrlBuilder.buildEntityUrl(artifact, repositoryStateProvider.get()), new Object[] {});

			// The body holds only blocked_reason, set to an empty string.
			request.execute(HpNgaEntity.class, filterToBlockedReason(entity));
		}
	}

	private boolean shouldUpdateBlockedReason(ArtifactDelta artifactDelta, Artifact artifact) {
		// All three conditions must hold: the repository state requires the alternate header, the
		// schema has a blocked_reason field, and that field changed to a null or empty value.
		if (!HpNgaRepositoryStateRetriever.updateEmptyBlockedReasonRequiresAlternateHeader(repositoryStateProvider)) {
			return false;
		}

		Field<?> blockedReason = artifact.getSchema().getFieldByIdentity("blocked_reason");
		if (blockedReason == null) {
			return false;
		}

		return artifactDelta.getChangedFields().contains(blockedReason)
				&& Strings.isNullOrEmpty((String) artifact.getAttribute(blockedReason));
	}

	private HpNgaEntity filterToBlockedReason(HpNgaEntity entity) {
		// If the entity has no blocked_reason key, the map is empty and an entity without
		// attributes is sent.
		Map<String, Object> filteredAttributes = entity.getAttributes().entrySet().stream()
				.filter(entry -> "blocked_reason".equals(entry.getKey()))
				.collect(Collectors.toMap(entry -> entry.getKey(), entry -> ""));
		return new HpNgaEntity(filteredAttributes);
	}

	private void updateComments(Artifact artifact, ArtifactDelta artifactDelta) {
		// When the schema has no comments field, nothing is posted, even if the delta has new
		// comments.
		if (artifact.getSchema().hasField(ArtifactFields.COMMENTS)) {
			List<HpNgaEntity> comments = new ArrayList<>();
			artifactDelta.getCommentsDelta().getNewComments()
					.stream()
					.forEachOrdered(a -> {
						comments.add(convertComment(artifact, a));
					});
			postComments(comments);
		}
	}

	private HpNgaEntity convertComment(Artifact artifact, Comment comment) {
		ToModelValueConversion conversion = conversions.forEntity(comment);
		return new HpNgaToCommentModelConverter(conversion, artifact, comment).convert();
	}

	private void postComments(List<HpNgaEntity> comments) {
		// All new comments go in one POST to the comment collection, and no request is made when
		// there are none.
		if (!comments.isEmpty()) {
			HpNgaEntityCollection payload = new HpNgaEntityCollection();
			payload.setEntities(comments);
			client.doPost(HpNgaUrlBuilder.buildEntityCollectionUrl("comment"), HpNgaEntityCollection.class, payload);
		}
	}
}
