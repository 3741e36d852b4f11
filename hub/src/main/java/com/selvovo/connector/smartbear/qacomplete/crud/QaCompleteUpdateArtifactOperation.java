/*
 * Sends an edited artifact back to QaComplete in ordered steps: the field delta goes out as one
 * PATCH, then each new comment is posted, then, where supported, link additions and removals are
 * sent for every changed link field. One conversion, one URL builder and one REST client serve all
 * steps, and every request addresses the artifact taken from the delta. Nothing is rolled back, so
 * requests that succeeded before a failure stay applied on the server.
 */
package com.selvovo.connector.smartbear.qacomplete.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactLinksDelta;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.connector.smartbear.qacomplete.QaCompleteUrl;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteLinkedItemRequest;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteNewNote;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteRetrieveArtifact;
import com.selvovo.connector.smartbear.qacomplete.repository.QaCompleteRepositoryVersionUtil;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteFieldTemplates;

import java.text.MessageFormat;
import java.util.List;

import javax.inject.Inject;

public class QaCompleteUpdateArtifactOperation extends UpdateArtifactOperation {
	@Inject
	private Conversions conversions;

	@Inject
	private RestClient client;

	@Inject
	private RepositoryStateProvider repositoryStateProvider;

	private final QaCompleteUrl qaCompleteUrl = new QaCompleteUrl();

	@Override
	protected void updateArtifact(ArtifactDelta delta) throws ArtifactNotFoundException {
		// The artifact view of the delta is used only to build the request URLs below.
		Artifact artifact = delta.toArtifact();
		// One conversion is built from the delta and reused for comments and links, so all of them
		// are converted against the same entity.
		ToModelValueConversion conversion = conversions.forEntity(delta);
		String updateUrl = qaCompleteUrl.forArtifact(artifact);
		// The artifact fields are patched first; comments and links are sent afterwards in
		// separate requests, so a failure there leaves the field update already applied.
		client.doPatch(updateUrl, QaCompleteRetrieveArtifact.class,
				new QaCompleteArtifactBuilder().build(conversions, delta));

		updateComments(artifact, delta, conversion);
		// Link changes are only sent to repositories that support linked items; otherwise they are
		// ignored without an error.
		if (QaCompleteRepositoryVersionUtil.isLinkedItemsSupported(repositoryStateProvider)) {
			updateArtifactLinks(artifact, delta, conversion);
		}
	}

	private void updateComments(Artifact artifact, ArtifactDelta delta, ToModelValueConversion conversion) {
		List<Comment> newComments = delta.getCommentsDelta().getNewComments();
		// No request is made when there are no new comments; existing comments are never edited or
		// deleted here.
		if (newComments.isEmpty()) {
			return;
		}

		// The comments URL is built once and reused for every post; a null note from the
		// conversion fails the precondition check before it is posted.
		String commentsUrl = qaCompleteUrl.forComments(artifact);
		// Each new comment is posted on its own, so a failure partway through leaves the earlier
		// comments already created.
		conversion.convert(ArtifactFields.COMMENTS, newComments).toListOf(QaCompleteNewNote.class)
				.forEach(comment -> client.createPost(commentsUrl).execute(Void.class,
						Preconditions.checkNotNull(comment)));
	}

	private void updateArtifactLinks(Artifact artifact, ArtifactDelta delta, ToModelValueConversion conversion) {
		// Only changed fields whose component type is ArtifactLink are treated as link fields,
		// which is what makes the unchecked cast to a list of links hold; each such field is
		// handled with its own links delta.
		FieldIterable
				.from(delta.getChangedFields())
				.stream()
				.filter(field -> ArtifactLink.class.equals(field.getComponentType()))
				.map(field -> (Field<List<ArtifactLink>>) field)
				.forEach(
						field -> updateLinks(artifact, delta.getArtifactLinksDelta(field),
								field, conversion));
	}

	private void updateLinks(Artifact artifact, ArtifactLinksDelta artifactLinksDelta,
			Field<List<ArtifactLink>> field, ToModelValueConversion conversion) {
		// New links are added before removed ones are deleted; each link is a separate request.
		addLinks(artifact, artifactLinksDelta, field, conversion);
		removeLinks(artifact, artifactLinksDelta);
	}

	private void addLinks(Artifact artifact, ArtifactLinksDelta artifactLinksDelta,
			Field<List<ArtifactLink>> field, ToModelValueConversion conversion) {
		// New link values are converted into linked item requests, and each request is posted by
		// itself.
		conversion.convert(field, artifactLinksDelta.getNewValues()).toListOf(QaCompleteLinkedItemRequest.class)
				.forEach(request -> postNewLink(request, artifact));
	}

	private void postNewLink(QaCompleteLinkedItemRequest linkedItemRequest, Artifact artifact) {
		String linkedItemUrl = qaCompleteUrl.forLinkedItems(artifact);
		try {
			client.createPost(linkedItemUrl).execute(Void.class, linkedItemRequest);
		} catch (ArtifactNotFoundException e) {
			throw new LinkedArtifactNotFoundException(MessageFormat.format("Linked artifact with id {0} was not found",
					linkedItemRequest.getLinkedEntityId()), e);
		}
	}

	private void removeLinks(Artifact artifact, ArtifactLinksDelta artifactLinksDelta) {
		String linkedItemUrl = qaCompleteUrl.forLinkedItems(artifact);
		// Each removed link is deleted by its LINK_ID attribute, which fills the path segment
		// after the linked items URL; a removed link is addressed only by that id.
		artifactLinksDelta.getRemovedValues().forEach(
				link -> client.createDelete(linkedItemUrl + "/{0}", link.getAttribute(QaCompleteFieldTemplates.LINK_ID))
						.execute(Void.class));
	}
}
