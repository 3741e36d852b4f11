/*
 * Transforms the comments field. A comment is kept only if it is not synthetic, has non-empty
 * content, and its visibility equals the allowed visibility of some configured comment flow.
 * Before the base transform runs, each comment is rebuilt with its private flag set from the first
 * matching flow's create-with visibility. That lookup needs a matching flow, which is the
 * condition filterEntities checks. The default result strips comments from the artifact and
 * carries the pending and new comments in a separate delta.
 */
package com.selvovo.internal.hub.sync.services;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.artifact.EntityListDelta;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.artifactmodel.LogicalArtifactWorkingCopy;
import com.selvovo.hub.integration.CommentFlow;
import com.selvovo.hub.integration.CommentFlow.Visibility;
import com.selvovo.hub.richtext.RichTextToPlainTextService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * A transform that handles comments field.
 * 
 */
@Component
class CommentTransform extends EntityFieldTransform<Comment> {
	private final RichTextToPlainTextService richTextToPlainTextService;

	@Inject
	CommentTransform(EntityFieldTransformValueTransformationApplier entityFieldTransformValueTransformationApplier,
			RichTextToPlainTextService richTextToPlainTextService) {
		super(ArtifactFields.COMMENTS, entityFieldTransformValueTransformationApplier);
		this.richTextToPlainTextService = richTextToPlainTextService;
	}

	/**
	 * The list delta comes from the synchronization state's comment delta rather than being
	 * computed here.
	 */
	@Override
	protected EntityListDelta<Comment> createListDelta(SynchronizationState synchronizationState) {
		return synchronizationState.getCommentDelta();
	}

	@Override
	protected TransformResult createDefaultResult(LogicalArtifact logicalArtifact, List<Comment> newValues,
			List<Comment> pendingComments) {
		Field<List<Comment>> commentsField = logicalArtifact.getSchema().getFieldChecked(ArtifactFields.COMMENTS);
		return createResultHavingArtifactDeltaWithNewComments(logicalArtifact, commentsField, pendingComments,
				newValues);
	}

	@Override
	protected List<Comment> filterEntities(SynchronizationContext synchronizationContext, List<Comment> entities) {
		final List<CommentFlow> commentFlows = synchronizationContext.getPair().getCommentFlow();
		return entities.stream()
				.filter(comment -> !comment.isSynthetic() && !hasEmptyContent(comment)
						&& isVisibilityConfiguredToFlow(comment, commentFlows)).collect(Collectors.toList());
	}

	/**
	 * Visibility is rewritten before the base transform, so the base logic sees the target-side
	 * private flag.
	 */
	@Override
	protected List<Comment> transformEntities(SynchronizationContext synchronizationContext,
			LogicalArtifact logicalArtifact, List<Comment> entities) {
		final List<CommentFlow> commentFlows = synchronizationContext.getPair().getCommentFlow();
		final List<Comment> preTransformedEntities = entities.stream()
				.map(comment -> transformVisibility(comment, commentFlows)).collect(Collectors.toList());

		return super.transformEntities(synchronizationContext, logicalArtifact, preTransformedEntities);
	}

	/**
	 * Uses the first flow whose allowed visibility equals the comment's, and get() fails if none
	 * matches. Example: a comment with private=true is PRIVATE, and a flow allowing PRIVATE and
	 * creating PUBLIC yields a copy with private=false.
	 */
	private Comment transformVisibility(Comment commentEntity, final List<CommentFlow> commentFlows) {
		final Visibility commentVisibility = getVisibility(commentEntity);
		final Optional<CommentFlow> commentFlow = commentFlows.stream()
				.filter(c -> (c.getAllowFlowCommentsVisibility() == commentVisibility)).findFirst();
		return copyWithVisibility(commentEntity, commentFlow.get().getCreateWithCommentsVisibility());
	}

	private Comment copyWithVisibility(Comment commentEntity, Visibility createWithVisibility) {
		final CommentBuilder commentBuilder = newCommentBuilderWithPrivateField(commentEntity);
		EntityAttributeCopier.from(commentEntity).to(commentBuilder).equivalentFieldsOnly().copy();

		return setCommentPrivateVisibility(commentBuilder, createWithVisibility);
	}

	/**
	 * Adds a boolean PRIVATE field when the comment's schema lacks one, so the builder can always
	 * accept the visibility set below.
	 */
	private CommentBuilder newCommentBuilderWithPrivateField(Comment commentEntity) {
		final List<Field<?>> schemaFields = new ArrayList<>();
		schemaFields.addAll(commentEntity.getSchema().getFields());
		if (!commentEntity.getSchema().hasField(CommentFields.PRIVATE)) {
			final Field<?> privateField = Fields.newBooleanField().mapsTo(CommentFields.PRIVATE).create();
			schemaFields.add(privateField);
		}
		return new CommentBuilder(Schemas.schemaWithFields(schemaFields), commentEntity.isCreated()) {
		};
	}

	/**
	 * UNSPECIFIED clears the flag to null, PRIVATE sets true, and any other visibility sets false.
	 */
	private Comment setCommentPrivateVisibility(CommentBuilder commentBuilder, Visibility createWithVisibility) {
		if (createWithVisibility == Visibility.UNSPECIFIED) {
			return commentBuilder.setAttribute(CommentFields.PRIVATE, null).create();
		}

		final boolean commentIsPrivate = (createWithVisibility == Visibility.PRIVATE);
		return commentBuilder.setAttribute(CommentFields.PRIVATE, commentIsPrivate).create();
	}

	private boolean isVisibilityConfiguredToFlow(Comment commentEntity, List<CommentFlow> commentFlows) {
		return commentFlows.stream().anyMatch(c -> isCommentVisibilityMatched(c, commentEntity));
	}

	private boolean isCommentVisibilityMatched(CommentFlow commentFlow, Comment commentEntity) {
		return commentFlow.getAllowFlowCommentsVisibility() == getVisibility(commentEntity);
	}

	/**
	 * A schema without the private field, or with that field empty, counts as UNSPECIFIED, which
	 * matches only flows that allow UNSPECIFIED.
	 */
	private Visibility getVisibility(Comment commentEntity) {
		if (commentEntity.getSchema().hasField(StandardFields.COMMENT_PRIVATE)
				&& !commentEntity.isAttributeEmpty(StandardFields.COMMENT_PRIVATE)) {
			final boolean commentIsPrivate = commentEntity.getAttributeChecked(
					StandardFields.COMMENT_PRIVATE, Boolean.class);
			return commentIsPrivate ? Visibility.PRIVATE : Visibility.PUBLIC;
		}

		return Visibility.UNSPECIFIED;
	}

	/**
	 * Pending comments come before the new values in the delta. The returned artifact has its
	 * comments cleared, so comments travel only through the delta.
	 */
	private TransformResult createResultHavingArtifactDeltaWithNewComments(LogicalArtifact logicalArtifact,
			Field<List<Comment>> commentsField, List<Comment> pendingComments, List<Comment> newValues) {
		LogicalArtifactWorkingCopy artifact = createWorkingCopyWithoutComments(logicalArtifact, commentsField);
		LogicalArtifact emptyArtifact = createEmptyWorkingCopy(logicalArtifact).toLogicalArtifact();
		LogicalArtifactWorkingCopy artifactWithComments = emptyArtifact.createWorkingCopy();
		List<Comment> newComments = ImmutableList.<Comment> builder().addAll(pendingComments).addAll(newValues)
				.build();
		artifactWithComments.setAttribute(commentsField, newComments);
		return new TransformResult(artifact.toLogicalArtifact(), ImmutableList.of(LogicalArtifactDelta.create(
				artifactWithComments.toLogicalArtifact(), emptyArtifact)));
	}

	private LogicalArtifactWorkingCopy createWorkingCopyWithoutComments(LogicalArtifact logicalArtifact,
			Field<List<Comment>> commentsField) {
		LogicalArtifactWorkingCopy artifact = logicalArtifact.createWorkingCopy();
		artifact.clearAttribute(commentsField);
		return artifact;
	}

	/**
	 * Rich text counts as empty when it renders to empty plain text. Any other non-empty content
	 * value counts as content.
	 */
	private boolean hasEmptyContent(Entity comment) {
		if (comment.isAttributeEmpty(StandardFields.COMMENT_CONTENT)) {
			return true;
		}
		Object content = comment.getAttributeChecked(StandardFields.COMMENT_CONTENT);
		if (content instanceof RichText) {
			return richTextToPlainTextService.toString(RichText.class.cast(content)).isEmpty();
		}
		return false;
	}
}
