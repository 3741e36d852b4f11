/*
 * Applies an artifact delta to the remote service and, on cloud hosts, checks that the change took
 * effect. A request object built from the delta is sent with a PUT, then each new comment is
 * posted, then a module whose module field changed is moved to its new parent with a second PUT.
 * Only after all of these requests does the optional wait start, which re-reads the changed fields
 * with growing delays until they all differ from their original values and the modification date
 * has moved. If that never happens, only a warning is logged and the update still returns
 * normally.
 */
package com.selvovo.connector.qasymphony.qtestmanager.crud;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.CommentsDelta;
import com.selvovo.artifacts.partial.ArtifactProfile;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.GuardedSuspender;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.spi.state.ArtifactSchemaScopeStateProvider;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.qasymphony.qtestmanager.client.QaSymphonyClientProvider;
import com.selvovo.connector.qasymphony.qtestmanager.crud.util.QaSymphonyVersionUtil;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyComment;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyObject;
import com.selvovo.connector.qasymphony.qtestmanager.options.QaSymphonyTypeIds;
import com.selvovo.connector.qasymphony.qtestmanager.repository.QaSymphonyRetrieveArtifactSchemaScopeStateOperation;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyFieldTemplates;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QaSymphonyUpdateArtifactOperation extends UpdateArtifactOperation {

	private static final Logger LOGGER = LoggerFactory.getLogger(QaSymphonyUpdateArtifactOperation.class);

	@Inject
	private Conversions conversions;
	@Inject
	private QaSymphonyClientProvider clientProvider;
	@Inject
	private ArtifactRepository artifactRepository;
	@Inject
	private ArtifactSchemaScopeStateProvider artifactSchemaScopeStateProvider;
	@Inject
	private ArtifactService service;

	@Override
	protected void updateArtifact(ArtifactDelta artifactDelta) {
		Artifact artifact = artifactDelta.toArtifact();
		QaSymphonyObjectBuilder objectBuilder = new QaSymphonyObjectBuilder(artifactDelta,conversions);
		
		// The type decides three things below: the URL shape, whether module re-parenting runs,
		// and whether the wait runs.
		ValueWithLabel type = artifact.getAttributeChecked(ArtifactFields.TYPE);
		
		QaSymphonyObject request = objectBuilder.build(type);		
		updateArtifactWithRequest(artifactDelta,artifact,request,type);

		// Waiting comes last, so the check sees the results of the PUT, the comment posts and any
		// re-parenting.
		if (shouldWaitForArtifactUpdate(artifactDelta)) {
			waitForArtifactUpdate(artifactDelta);
		}
	}

	@VisibleForTesting
	void updateArtifactWithRequest(ArtifactDelta artifactDelta,
	                               Artifact artifact,
	                               QaSymphonyObject request,
	                               ValueWithLabel type) {		
		// The URL keeps its placeholders such as {#type} and {#id}; only the test-run segment is
		// filled in here.
		clientProvider.getTokenAuthenticatedClient()
				.doPut(getUpdateUrl(artifact,type), QaSymphonyObject.class, request);
				
		// Only the delta's new comments are sent; nothing else in the comments delta is acted on
		// in this class.
		updateComments(artifactDelta.getCommentsDelta());
		
		updateModuleParent(artifactDelta, type);
	}

	private String getUpdateUrl(Artifact artifact, ValueWithLabel type) {
		String url = "{#base}/projects/{#project}";
		// Test logs sit under their parent test run. A parent run id of 42 gives
		// "{#base}/projects/{#project}/test-runs/42/{#type}/{#id}".
		if (QaSymphonyTypeIds.isTestLog(type.getId())) {
			url += "/test-runs/"
					+ artifact.getAttributeChecked(QaSymphonyFieldTemplates.PARENT_TEST_RUN_ID);
		}
		return url + "/{#type}/{#id}";				
	}

	private void updateModuleParent(ArtifactDelta artifactDelta, ValueWithLabel type) {
		if (!QaSymphonyTypeIds.isModule(type.getId())) {
			return;
		}

		Field<ContainerLink> moduleField = artifactDelta.toArtifact().getSchema()
				.getField(QaSymphonyFieldTemplates.MODULE);
		// Re-parenting runs only when the schema has the module field and the delta lists it as
		// changed; any other module update skips the extra request.
		if (moduleField != null && artifactDelta.getChangedFields().contains(moduleField)) {
			updateModuleParentWithParentId(artifactDelta, moduleField);
			return;
		}

	}
	
	@VisibleForTesting
	void updateModuleParentWithParentId(ArtifactDelta artifactDelta, Field<ContainerLink> moduleField) {
		ToModelValueConversion conversion = conversions.forEntity(artifactDelta);
		String parentId = conversion.convertValueOf(moduleField).to(String.class);
		// A module field that converts to null means the module moves to the root folder, whose id
		// is read from the schema-scope state.
		if(parentId == null){
			parentId = QaSymphonyRetrieveArtifactSchemaScopeStateOperation.getRootFolderIdChecked(artifactSchemaScopeStateProvider);
		}
		// The parent id goes into the query string, and the PUT body is an empty object.
		String url = "{#base}/projects/{#project}/modules/{#id}?parentId=" + parentId;
		clientProvider.getTokenAuthenticatedClient().createPut(url)
				.execute(Void.class, QaSymphonyObject.createEmptyObject());
	}

	private void updateComments(CommentsDelta commentsDelta) {
		List<Comment> newComments = commentsDelta.getNewComments();
		// Comments are posted one request at a time in list order; an empty list sends no
		// requests.
		newComments.stream().forEach(this::createComment);
	}

	private void createComment(Comment comment) {
		clientProvider
				.getTokenAuthenticatedClient()
				.createPost(
						"{#base}/projects/{#project}/{#type}/{#id}/comments")
				.execute(
						Void.class,
						new QaSymphonyComment(comment
								.getAttributeChecked(CommentFields.CONTENT)
								.getContent()));
	}
	
	private boolean shouldWaitForArtifactUpdate(ArtifactDelta delta) {
		// only wait for artifact updates on cloud instances
		ValueWithLabel type = delta.toArtifact().getAttributeChecked(ArtifactFields.TYPE);
		// Modules never wait, even when fields besides attachments and comments changed.
		return QaSymphonyVersionUtil.isCloud(artifactRepository)
				&& !QaSymphonyTypeIds.isModule(type.getId())
				&& hasChangedFieldsOtherThanAttachmentsOrComments(delta);
	}

	private boolean hasChangedFieldsOtherThanAttachmentsOrComments(ArtifactDelta delta) {
		// This is true when at least one changed field's template is neither attachments nor
		// comments. A delta that only adds a comment yields false, so no polling happens.
		return delta.getChangedFields().stream().filter(
				field -> (!Objects.equals(field.getFieldTemplate(), ArtifactFields.ATTACHMENTS))
						&& (!Objects.equals(field.getFieldTemplate(), ArtifactFields.COMMENTS)))
				.findAny().isPresent();
	}

	private void waitForArtifactUpdate(ArtifactDelta delta) {
		// The suspender is given delays of 0, 500 and 2000 ms and re-evaluates the completion
		// check against them.
		GuardedSuspender guardedSuspender = GuardedSuspender.withDelays(
				ImmutableList.of(Duration.ofMillis(0L), Duration.ofMillis(500L),
						Duration.ofMillis(2000L)));
		boolean updated = guardedSuspender.await(() -> isArtifactUpdateComplete(delta));
		if (!updated) {
			LOGGER.warn("Update of artifact might not have been completed, "
					+ "or a parallel update to the same artifact happened.");
		}
	}

	private boolean isArtifactUpdateComplete(ArtifactDelta delta) {
		// The changed fields are copied once so that the retrieval profile and the comparison use
		// the same fields.
		ArrayList<Field<?>> changedFields = Lists.newArrayList(delta.getChangedFields());
		// The allow-list profile limits the retrieval to the changed fields.
		ArtifactProfile profile = service.newArtifactProfileBuilder()
				.asAllowList()
				.include(changedFields)
				.create();

		Artifact artifact = service.retrieveArtifact(delta.toArtifact().toHandle(), profile);
		boolean hasUnchangedAttribute = changedFields.stream()
				.anyMatch(field -> isValueUnchanged(field, delta, artifact));

		// The update counts as complete only when no changed field still holds its original value
		// and the modification date differs from the one in the delta.
		return !hasUnchangedAttribute && hasModificationDateChanged(delta, artifact);
	}

	private boolean isValueUnchanged(Field<?> field,
	                                 ArtifactDelta delta,
	                                 Artifact updatedArtifact) {
		Object originalValue = delta.getChangedFieldOriginalValue(field);
		Object actualValue = updatedArtifact.getAttribute(field);

		// Objects.equals treats two nulls as equal, so a field that was null and reads back null
		// counts as unchanged.
		return Objects.equals(originalValue, actualValue);
	}

	private boolean hasModificationDateChanged(ArtifactDelta delta, Artifact updatedArtifact) {
		// When the schema has no modification-date field, this check passes, and completion rests
		// on the field values alone.
		if (updatedArtifact.getSchema().hasField(ArtifactFields.MODIFIED)) {
			Field<Date> modifiedField = updatedArtifact.getSchema()
					.getFieldChecked(ArtifactFields.MODIFIED);
			// The baseline date is the one carried by the delta's artifact, read before this
			// update.
			Date originalDate = delta.toArtifact().getAttribute(modifiedField);
			Date updatedDate = updatedArtifact.getAttribute(modifiedField);

			return !Objects.equals(originalDate, updatedDate);
		} else {
			return true;
		}
	}
}
