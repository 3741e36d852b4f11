package com.selvovo.internal.hub.transform.comments;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.richtext.RichTextJoiner;
import com.selvovo.hub.transform.PersonHandleProviderService;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.text.MessageFormat;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Transforms the content of a comment, adding the name of its creator.
 */
@Component
public class CommentContentTransformer {

	private final RichTextJoiner richTextJoiner;
	private final Provider<ValueTransformationRegistry> transformationRegistryProvider;
	/**
	 * The creator is substituted as the single argument; with a name of Alice the header reads
	 * "(Comment from Alice):".
	 */
	private static final String COMMENT_CREATOR_PREFIX_PATTERN = "(Comment from {0}):";
	private final Logger logger;

	@Inject
	public CommentContentTransformer(Provider<ValueTransformationRegistry> transformationRegistryProvider,
			RichTextJoiner richTextJoiner) {
		this(transformationRegistryProvider, richTextJoiner, LoggerFactory.getLogger(CommentContentTransformer.class));
	}

	CommentContentTransformer(Provider<ValueTransformationRegistry> transformationRegistryProvider,
			RichTextJoiner richTextJoiner, Logger logger) {
		this.transformationRegistryProvider = Preconditions.checkNotNull(transformationRegistryProvider);
		this.richTextJoiner = Preconditions.checkNotNull(richTextJoiner);
		this.logger = Preconditions.checkNotNull(logger);
	}

	/**
	 * Adds the creator of the source comment as a header to the content of the given comment builder when the
	 * target cannot hold a creator or has none set.
	 */
	public void transform(ValueTransformationContext context, CommentBuilder commentBuilder, Comment sourceComment) {
		// Check for a creator on the source
		if (!hasCreator(sourceComment)) {
			logger.trace("Skipping user comment header because source does not have a creator:{}", sourceComment);
			return;
		}

		// A header is added only when the target schema has no creator field or leaves it empty,
		// so a target that records its own creator never gets the name twice.
		if (hasNoCreatorSupport(commentBuilder) || hasEmptyCreator(commentBuilder)) {
			// if a name can be derived, add it in as a heading
			getCommentCreator(context, sourceComment).ifPresent(name -> {
				addAuthorAsHeader(commentBuilder, name);
			});
		}
		logger.trace("Result of attempting to add comment header:{} from source comment:{}", commentBuilder,
				sourceComment);
	}

	// does target support creator?
	private boolean hasNoCreatorSupport(CommentBuilder commentBuilder) {
		return !commentBuilder.getSchema().hasField(StandardFields.CREATOR);
	}

	// does the target not specify a creator?
	private boolean hasEmptyCreator(CommentBuilder commentBuilder) {
		return commentBuilder.getSchema().hasField(StandardFields.CREATOR)
				&& commentBuilder.isAttributeEmpty(StandardFields.CREATOR);
	}

	/*
	 * add "Comment from XXX" as a header to a comment. Always put this
	 * in the first position to favor using the mediaType
	 * from the original comment in case there is mismatch
	 */
	private void addAuthorAsHeader(CommentBuilder commentBuilder, String creator) {
		// transform rich text, do nothing if source is empty
		RichText originalContent = commentBuilder.getAttribute(StandardFields.COMMENT_CONTENT, RichText.class);
		// With no content on the target, nothing is changed and no header is added.
		if (originalContent != null) {
			RichTextJoiner.TextSegment creatorSegment = richTextJoiner
					.segmentOf(MessageFormat.format(COMMENT_CREATOR_PREFIX_PATTERN, creator));
			RichTextJoiner.TextSegment contentSegment = richTextJoiner.segmentOf(originalContent);

			// The creator segment goes first and the joined text takes the original content's
			// media type, so the content keeps its format even if the plain header differs.
			RichText joinedContent = richTextJoiner.join(originalContent.getMediaType(), creatorSegment, contentSegment);
			Field<RichText> commentContentField = commentBuilder.getSchema()
					.getFieldChecked(StandardFields.COMMENT_CONTENT, RichText.class);
			commentBuilder.setAttribute(commentContentField, joinedContent);
		}
	}

	/**
	 * 
	 * @param comment
	 * @return true if there was a creator on the source comment
	 */
	private boolean hasCreator(Comment comment) {
		// A creator counts only when the schema has the field and its value is not empty.
		return comment.getSchema().hasField(StandardFields.CREATOR) && !comment.isAttributeEmpty(StandardFields.CREATOR);
	}

	private Optional<String> getCommentCreator(ValueTransformationContext context, Comment comment) {
		PersonHandle commentCreator = comment.getAttributeChecked(StandardFields.CREATOR, PersonHandle.class);
		// When a person handle provider is present, its mapping replaces the source creator; if it
		// maps to nothing, the source creator is kept.
		if (context.getPersonHandleProviderService().isPresent())
			commentCreator = context.getPersonHandleProviderService().get()
					.providePerson(context, Optional.of(commentCreator)).orElse(commentCreator);
		return transformPersonHandleToName(context, commentCreator);
	}

	private Optional<String> transformPersonHandleToName(ValueTransformationContext context,
			PersonHandle commentCreator) {
		// Throws if the registry has no transformation with this id; a null result from the
		// transformation gives an empty name, so no header is added.
		ValueTransformationBuilder<?, ?, ?> transformationBuilder = transformationRegistryProvider.get()
				.getTransformationBuilderById("person-handle-to-string-by-name");
		ValueTransformation<PersonHandle, String> transformation = checkTransformation(transformationBuilder.create());
		return Optional.ofNullable(transformation.transform(context, commentCreator));
	}

	private ValueTransformation<PersonHandle, String> checkTransformation(ValueTransformation<?, ?> transformation) {
		// Both type checks must pass before the unchecked cast below, so a mistyped registry entry
		// fails here with an IllegalStateException and not later at transform time.
		Preconditions.checkState(transformation.getSourceType().equals(ValueType.create(PersonHandle.class)));
		Preconditions.checkState(transformation.getTargetType().equals(ValueType.create(String.class)));
		@SuppressWarnings("unchecked")
		ValueTransformation<PersonHandle, String> result = (ValueTransformation<PersonHandle, String>) transformation;
		return result;
	}

}
