package com.selvovo.connector.ptc.integrity.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.TransitionFields;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.connector.ptc.integrity.comments.IntegrityPostCommentsOperation;
import com.selvovo.connector.ptc.integrity.model.IntegrityCommandBuilder;
import com.selvovo.connector.ptc.integrity.model.IntegrityCommandRequest;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItemsResponse;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldTemplates;

import java.util.Set;

import javax.inject.Inject;

/**
 * Updates a work item: one "editissue" call for the changed plain fields, then the changed links, then one
 * call per new comment.
 */
public class IntegrityUpdateArtifactOperation extends UpdateArtifactOperation {

	@Inject
	private SoapClient soapClient;
	@Inject
	private ArtifactRepository repository;
	@Inject
	private Conversions conversions;

	@Override
	protected void updateArtifact(ArtifactDelta delta) throws ArtifactNotFoundException {
		// The delta is resolved into the full artifact, so the request can also read fields that
		// did not change.
		Artifact artifact = delta.toArtifact();
		Long id = artifact.getAttributeChecked(IntegrityFieldTemplates.ID_TEMPLATE);
		// All three steps below look at this same set of changed fields.
		Set<Field<?>> changedFields = delta.getChangedFields();

		// An edit without fields is not sent.
		if (hasPlainFieldChanges(changedFields)) {
			IntegrityCommandBuilder builder = IntegrityCommandBuilder.newIntegrityCommandBuilder(repository,
					"editissue").withSelection(String.valueOf(id));
			IntegrityCommandRequest request = new IntegrityRequestCreator(conversions).getRequest(artifact,
					changedFields, builder);
			// The response is not inspected; only a failed call stops the update.
			soapClient.doCall("/2009/Generic/", IntegrityWorkItemsResponse.class, request);
		}
		// Links are updated even when no plain field changed, because the updater decides from
		// changedFields itself.
		new IntegrityArtifactLinkUpdater(soapClient, repository, conversions).updateArtifactLinks(artifact, id,
				changedFields);
		// Comments come last, one call each, and are posted whether or not the earlier steps sent
		// anything.
		new IntegrityPostCommentsOperation(soapClient, repository, conversions).postComments(delta, id);
	}

	/**
	 * The fields IntegrityRequestCreator writes: all but type, document, links and comments.
	 */
	private boolean hasPlainFieldChanges(Set<Field<?>> changedFields) {
		// An empty set gives false. A change made up only of links, comments or a transition
		// comment sends no editissue.
		return changedFields.stream()
				.filter(FieldPredicates.not(FieldPredicates.fieldTemplate(ArtifactFields.TYPE)))
				.filter(FieldPredicates.not(FieldPredicates.fieldTemplate(IntegrityFieldTemplates.DOCUMENT)))
				.filter(FieldPredicates.not(FieldPredicates.ofType(ArtifactLink.class)))
				.filter(FieldPredicates.not(FieldPredicates.ofType(Comment.class)))
				.anyMatch(FieldPredicates.not(FieldPredicates.fieldTemplate(TransitionFields.COMMENT)));
	}
}
