/*
 * Merges a list of source comments into the target's comment list as a copy-style value
 * transformation. The builder creates instances, using the default rich-text configuration when
 * none is given. transform keeps the comments already on the target and then appends each source
 * comment. A source comment is either reused as it is or rebuilt through a CommentBuilder obtained
 * for the target entity. Rebuilding runs the EntityTransformer over the comment, drops results
 * with empty content and, for targets with an original artifact, lets CommentContentTransformer
 * add the creator's name as a header.
 */
package com.selvovo.internal.hub.transform.comments;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifactmodel.LogicalArtifactWorkingCopy;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.transform.EntityTransformer;
import com.selvovo.hub.transform.EntityTransformerConfiguration;
import com.selvovo.hub.transform.RichTextTransformationConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.List;
import java.util.Optional;

import javax.inject.Provider;

import lombok.NonNull;

import org.eclipse.jdt.annotation.Nullable;

public class MultiCommentToMultiCommentValueTransformation extends ValueTransformation<List<Comment>, List<Comment>> {
	private static final String ID = "copy-multi-comment";
	private static final String LABEL = "Copy";
	private final EntityTransformer entityTransformer;
	private final CommentContentTransformer commentContentTransformer;
	private final Provider<ArtifactServiceLocator> artifactServiceLocatorProvider;
	private final RichTextTransformationConfiguration configuration;

	public static ValueTransformationBuilder<RichTextTransformationConfiguration, List<Comment>, List<Comment>> builder(
			EntityTransformer entityTransformer, Provider<ArtifactServiceLocator> artifactServiceLocatorProvider,
			CommentContentTransformer commentContentTransformer) {
		return new ValueTransformationBuilder<RichTextTransformationConfiguration, List<Comment>, List<Comment>>(
				RichTextTransformationConfiguration.class, ID, LABEL, ValueType.createMultiValueType(Comment.class),
				ValueType.createMultiValueType(Comment.class)) {

			@Override
			protected ValueTransformation<List<Comment>, List<Comment>> create(
					@Nullable RichTextTransformationConfiguration configuration) {
				// A null configuration is replaced by the default one, so every created instance
				// gets the non-null configuration its constructor demands.
				RichTextTransformationConfiguration toSet = (configuration == null) ? RichTextTransformationConfiguration
						.defaultConfiguration() : configuration;
				return new MultiCommentToMultiCommentValueTransformation(entityTransformer, artifactServiceLocatorProvider,
						commentContentTransformer, toSet);
			}

			@Override
			protected ValueTransformationBuilder<RichTextTransformationConfiguration, List<Comment>, List<Comment>> newUnconfiguredBuilder() {
				// Builds a fresh builder from the same three collaborators, with no configuration
				// applied.
				return MultiCommentToMultiCommentValueTransformation.builder(entityTransformer,
						artifactServiceLocatorProvider, commentContentTransformer);
			}

			@Override
			public ValidationStatus validate() {
				// Validation returns a freshly built status without adding anything to it,
				// whatever the configuration.
				return ValidationStatus.builder().create();
			}

		};
	}

	MultiCommentToMultiCommentValueTransformation(@NonNull EntityTransformer entityTransformer,
			@NonNull Provider<ArtifactServiceLocator> artifactServiceLocatorProvider,
			@NonNull CommentContentTransformer commentContentTransformer,
			@NonNull RichTextTransformationConfiguration configuration) {
		super(ID, LABEL, ValueType.createMultiValueType(Comment.class), ValueType.createMultiValueType(Comment.class));
		this.entityTransformer = entityTransformer;
		this.commentContentTransformer = commentContentTransformer;
		this.artifactServiceLocatorProvider = artifactServiceLocatorProvider;
		this.configuration = configuration;
	}

	@Override
	public @Nullable List<Comment> transform(ValueTransformationContext context, @Nullable List<Comment> value)
			throws ValidationException {
		// Existing target comments are read first, so a null or empty source list returns them
		// unchanged instead of clearing the target.
		List<Comment> originalComments = getOriginalValue(context);
		if (value == null || value.isEmpty()) {
			return originalComments;
		}
		ImmutableList.Builder<Comment> comments = ImmutableList.builder();
		// Keep the comments already on the target
		comments.addAll(originalComments);
		// One configuration object serves every comment in the loop; it makes the entity
		// transformer ignore missing persons and use this instance's rich-text configuration.
		EntityTransformerConfiguration entityTransformerConfiguration = EntityTransformerConfiguration.builder()
				.ignoreMissingPersons(true).richTextTransformationConfiguration(configuration).create();
		for (Comment comment : value) {
			// A comment that reports isCreated() is reused as it is, but only when the target has
			// an original artifact; logical targets always get a rebuilt comment.
			if (comment.isCreated() && !targetIsLogicalComment(context)) {
				comments.add(comment);
				continue;
			}
			CommentBuilder commentBuilder = newCommentBuilder(context, comment);
			entityTransformer.transform(context, commentBuilder, comment, entityTransformerConfiguration);
			// Comments whose content is empty after transformation are left out of the result
			// entirely.
			if (hasEmptyContent(commentBuilder)) {
				continue;
			}
			// The creator header is added only for targets with an original artifact; comments for
			// logical targets keep the transformed content as it is.
			if (!targetIsLogicalComment(context)) {
				commentContentTransformer.transform(context, commentBuilder, comment);
			}
			comments.add(commentBuilder.create());
		}
		// Order is the original target comments first, then the source comments in source order;
		// for example, target [a, b] and source [c, d] give [a, b, c', d'].
		return comments.build();
	}

	@Override
	public ValueTransformationBuilder<?, List<Comment>, List<Comment>> copy() {
		// The copy keeps the collaborators and carries over this instance's configuration.
		return builder(entityTransformer, artifactServiceLocatorProvider, commentContentTransformer)
				.configure(configuration);
	}

	private boolean targetIsLogicalComment(ValueTransformationContext context) {
		// The target counts as logical when the context has no target or the target has no
		// original artifact.
		return !targetArtifact(context).isPresent();
	}

	private Optional<Artifact> targetArtifact(ValueTransformationContext context) {
		return context.getTarget().flatMap(EntityContext::getOriginalArtifact);
	}

	private boolean hasEmptyContent(CommentBuilder commentBuilder) {
		return commentBuilder.isAttributeEmpty(StandardFields.COMMENT_CONTENT);
	}

	@SuppressWarnings("unchecked")
	private List<Comment> getOriginalValue(ValueTransformationContext context) {
		// With no target in the context an empty immutable list is used; the cast assumes the
		// target's original value is a list of comments.
		return (List<Comment>) context.getTarget().map(EntityContext::getOriginalValue).orElse(ImmutableList.of());
	}

	CommentBuilder newCommentBuilder(ValueTransformationContext context, Comment sourceComment) {
		// Needs a target in the context, otherwise Optional.get throws. Entities that are not an
		// ArtifactWorkingCopy are cast to LogicalArtifactWorkingCopy, so any other type fails with
		// ClassCastException.
		Entity targetEntity = context.getTarget().get().getEntity();
		if (targetEntity instanceof ArtifactWorkingCopy) {
			return newCommentBuilder(context, (ArtifactWorkingCopy) targetEntity);
		}
		LogicalArtifactWorkingCopy workingCopy = LogicalArtifactWorkingCopy.class.cast(targetEntity);
		return workingCopy.newCommentBuilder();
	}

	private CommentBuilder newCommentBuilder(ValueTransformationContext context,
			ArtifactWorkingCopy artifactWorkingCopy) {
		// The target must carry a repository handle; the locator uses it to choose the artifact
		// service that creates the builder.
		ArtifactService artifactService = artifactServiceLocatorProvider.get()
				.getArtifactService(context.getTarget().flatMap(EntityContext::getRepositoryHandle).get());
		return artifactService.newCommentBuilder(artifactWorkingCopy);
	}

}
