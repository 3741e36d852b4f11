/*
 * Builds the changes a twinless update makes to a target artifact, in two independent passes. One
 * pass maps the context's logical source artifact onto the target through the effective mapping.
 * The other adds the update's single comment. Each pass opens its own working copy of the given
 * target, so the two deltas are computed separately and neither sees the other's edits; the target
 * itself is only asked for a working copy. The comment pass first builds a repository-neutral
 * comment with content, visibility and the target repository's username as creator. It then
 * converts that comment through the registered comment-list transformation for the target's
 * COMMENTS field before adding it.
 */
package com.selvovo.internal.hub.sync.twinless;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.artifacts.types.LogicalPersonHandleBuilder;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.integration.FieldFlow;
import com.selvovo.hub.integration.FieldFlowService;
import com.selvovo.hub.integration.TwinlessUpdateComment;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.scope.ProcessingScope;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.EntityContexts;
import com.selvovo.hub.transform.context.MutableEntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.artifactmodel.LogicalComment;
import com.selvovo.services.integration.EntityFieldFlow;
import com.selvovo.services.integration.EntityFlowType;
import com.selvovo.services.mapping.EntityMappingContext;
import com.selvovo.services.mapping.EntityMappingService;
import com.selvovo.services.mapping.MappingSource;
import com.selvovo.services.mapping.MappingSources;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class TwinlessUpdateArtifactDeltaComputer {

	/**
	 * Collaborators injected once. The entity mapping service is the processing-scoped one, as in
	 * the logical artifact computer.
	 */
	private final ArtifactServiceLocator artifactServiceLocator;
	private final ArtifactModelService artifactModelService;
	private final EntityMappingService entityMappingService;
	private final FieldFlowService fieldFlowService;
	private final ArtifactRepositoryRegistry repositoryRegistry;
	private final ValueTransformationRegistry valueTransformationRegistry;

	@Inject
	TwinlessUpdateArtifactDeltaComputer(ArtifactServiceLocator artifactServiceLocator,
			ArtifactModelService artifactModelService, @ProcessingScope EntityMappingService entityMappingService,
			FieldFlowService fieldFlowService, ArtifactRepositoryRegistry repositoryRegistry,
			ValueTransformationRegistry valueTransformationRegistry) {
		this.artifactServiceLocator = artifactServiceLocator;
		this.artifactModelService = artifactModelService;
		this.entityMappingService = entityMappingService;
		this.fieldFlowService = fieldFlowService;
		this.repositoryRegistry = repositoryRegistry;
		this.valueTransformationRegistry = valueTransformationRegistry;
	}

	/**
	 * Returns only the mapped field changes; comments in the update are handled by
	 * computeCommentArtifactDelta. The ArtifactService looked up from the working copy's
	 * repository handle is handed to the target entity context, so the mapping writes through the
	 * target repository's service.
	 */
	public ArtifactDelta computeArtifactDelta(TwinlessUpdateContext context, Artifact targetArtifact) {
		// create a working copy so we can add some attributes if needed.
		ArtifactWorkingCopy workingCopy = targetArtifact.createWorkingCopy();
		ArtifactService artifactService = artifactServiceLocator.getArtifactService(workingCopy.getRepositoryHandle());

		ArtifactAndModelMapping effectiveMapping = context.getEffectiveMapping();
		// The whole effective mapping and its artifact mappings are passed together; the mapping
		// context ties the source logical artifact to the target working copy.
		entityMappingService.applyMapping(effectiveMapping, effectiveMapping.getArtifactMappings(),
				createMappingContext(context, context.getSourceArtifact(), workingCopy, artifactService));

		return workingCopy.toDelta();
	}

	/**
	 * With no comment in the update, the lambda never runs and the delta of the untouched working
	 * copy is returned.
	 */
	public ArtifactDelta computeCommentArtifactDelta(TwinlessUpdateContext context, Artifact targetArtifact) {
		// create a working copy so we can add some attributes if needed.
		ArtifactWorkingCopy workingCopy = targetArtifact.createWorkingCopy();
		ArtifactService artifactService = artifactServiceLocator.getArtifactService(workingCopy.getRepositoryHandle());

		context.getTwinlessUpdate().getComment()
				.ifPresent(comment -> applyComment(workingCopy, comment, artifactService, context));

		return workingCopy.toDelta();

	}

	/**
	 * The source side wraps the logical artifact through the model service, and the target side
	 * wraps the mutable working copy. The field flow starts from the collection pair's default
	 * flows for transition fields, with ALWAYS given as the default. The target partition is
	 * wrapped in Optional.of, which relies on the context having rejected a null partition.
	 */
	private EntityMappingContext createMappingContext(TwinlessUpdateContext context, LogicalArtifact sourceArtifact,
			ArtifactWorkingCopy targetArtifactWorkingCopy, ArtifactService artifactService) {

		EntityContext sourceContext = EntityContexts.create(sourceArtifact, artifactModelService);
		MappingSource source = MappingSources.createFromContext(sourceContext);

		MutableEntityContext targetContext = EntityContexts.create(targetArtifactWorkingCopy, artifactService);
		EntityFieldFlow entityFieldFlow = EntityFieldFlow.createWithDefault(
				fieldFlowService.getDefaultFlowsForTransitionFields(context.getCollectionPair()), FieldFlow.Flow.ALWAYS);

		return EntityMappingContext.create(source, targetContext, Optional.of(context.getTargetPartition()),
				EntityFlowType.UPDATE, entityFieldFlow);
	}

	/**
	 * Order matters: the comment is built in logical form first, then converted for the target
	 * repository, and only the converted comment is added to the working copy.
	 */
	private void applyComment(ArtifactWorkingCopy targetArtifactWorkingCopy, TwinlessUpdateComment comment,
			ArtifactService artifactService, TwinlessUpdateContext context) {

		Comment logicalComment = generateLogicalComment(comment, context);

		Comment targetComment = transformToRepositoryComment(logicalComment, targetArtifactWorkingCopy,
				artifactService);
		targetArtifactWorkingCopy.addComment(targetComment);
	}

	private Comment generateLogicalComment(TwinlessUpdateComment comment, TwinlessUpdateContext context) {

		// The repository is looked up from the target partition's handle and is used only for its
		// username.
		ArtifactRepository repository = repositoryRegistry
				.retrieve(context.getTargetPartition().getRepositoryHandle());

		CommentBuilder commentBuilder = LogicalComment.builder()
				.setAttribute(CommentFields.CONTENT, RichText.createTextPlain(comment.getContent()));
		setIsPrivate(commentBuilder, comment);
		// The creator is set only when the repository has a non-empty username; with null or ""
		// the comment carries no CREATOR attribute. Example: username "svc" gives a logical person
		// handle keyed by "svc" whose USERNAME attribute is also "svc".
		if (!Strings.isNullOrEmpty(repository.getUsername())) {
			commentBuilder.setAttribute(CommentFields.CREATOR,
					LogicalPersonHandleBuilder.newBuilder(Preconditions.checkNotNull(repository.getUsername()))
							.setAttribute(PersonFields.USERNAME, repository.getUsername()).create());
		}
		return commentBuilder.create();
	}

	private void setIsPrivate(CommentBuilder commentBuilder, TwinlessUpdateComment comment) {
		// Only PRIVATE and PUBLIC are handled; any other visibility leaves the PRIVATE attribute
		// unset. A null visibility would make the switch throw NullPointerException.
		switch (comment.getVisibility()) {
		case PRIVATE:
			commentBuilder.setAttribute(CommentFields.PRIVATE, true);
			break;
		case PUBLIC:
			commentBuilder.setAttribute(CommentFields.PRIVATE, false);
			break;
		}
	}

	/**
	 * Looks up the transformation from a multi-value Comment type to the same type; checkNotNull
	 * throws NullPointerException if no builder is registered. The single logical comment is
	 * transformed as a one-element list, in a context of the working copy, its ArtifactService and
	 * the schema's COMMENTS field, which getFieldChecked requires to exist. The last element of
	 * the output is returned, so an empty output makes Iterables.getLast throw
	 * NoSuchElementException.
	 */
	private Comment transformToRepositoryComment(Comment logicalComment,
			ArtifactWorkingCopy targetArtifactWorkingCopy, ArtifactService artifactService) {

		ValueTransformation<List<Comment>, List<Comment>> commentTransformation = Preconditions.checkNotNull(
				valueTransformationRegistry.<List<Comment>, List<Comment>>getTransformationBuilder(
						ValueType.createMultiValueType(Comment.class), ValueType.createMultiValueType(Comment.class)))
				.create();

		List<Comment> transformedComment = commentTransformation.transform(
				ValueTransformationContext.create(artifactService, targetArtifactWorkingCopy,
						targetArtifactWorkingCopy.getSchema().getFieldChecked(StandardFields.COMMENTS)),
				ImmutableList.of(logicalComment));
		return Iterables.getLast(transformedComment);
	}
}
