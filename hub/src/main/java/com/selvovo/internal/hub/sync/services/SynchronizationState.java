/*
 * Holds one artifact as just read from its repository next to its optional stored earlier copy,
 * and derives comment and attachment deltas between the two. Each delta getter reads the list
 * field from both entities. A missing stored artifact or a missing field counts as an empty list.
 * The getter then passes the retrieved and stored lists to EntityListDelta, with a predicate that
 * picks which sub-entity fields count when matching. The comment predicate depends on whether both
 * sides carry comment ids, while attachments use a fixed predicate.
 */
package com.selvovo.internal.hub.sync.services;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.hub.artifact.AttributeSemanticEqualityComparator;
import com.selvovo.hub.artifact.EntityListDelta;
import com.selvovo.hub.artifact.StoredArtifact;
import com.selvovo.hub.collection.artifacts.AttachmentFieldPredicates;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

public class SynchronizationState {

	/**
	 * Empty when no earlier copy is stored; the stored side of every delta is then an empty list.
	 */
	private final Optional<StoredArtifact> storedArtifact;
	private final Artifact retrievedArtifact;
	private final AttributeSemanticEqualityComparator comparator;

	/**
	 * Package-private, and all three arguments must be non-null: checkNotNull throws
	 * NullPointerException otherwise.
	 */
	SynchronizationState(Optional<StoredArtifact> storedArtifact, Artifact retrievedArtifact,
			AttributeSemanticEqualityComparator comparator) {
		this.storedArtifact = Preconditions.checkNotNull(storedArtifact);
		this.retrievedArtifact = Preconditions.checkNotNull(retrievedArtifact);
		this.comparator = Preconditions.checkNotNull(comparator);
	}

	public Optional<StoredArtifact> getStoredArtifact() {
		return storedArtifact;
	}

	/**
	 * Comments are matched by id and content when both sides carry ids, otherwise by content and
	 * creation time.
	 */
	public EntityListDelta<Comment> getCommentDelta() {
		return createDelta(ArtifactFields.COMMENTS, computeCommentFieldsToCompare());
	}

	public EntityListDelta<Attachment> getAttachmentDelta() {
		return createDelta(ArtifactFields.ATTACHMENTS, AttachmentFieldPredicates.VALID_FOR_EMITTING);
	}

	/**
	 * Argument order matters: the EntityListDelta constructor takes retrieved values before stored
	 * values.
	 */
	private <V extends Entity> EntityListDelta<V> createDelta(FieldTemplate<List<V>> fieldTemplate,
			Predicate<Field<?>> fieldPredicate) {
		List<V> storedValues = storedArtifact.map(storedArtifact -> getValues(storedArtifact.getEntity(),
				fieldTemplate)).orElse(ImmutableList.of());
		List<V> retrievedValues = getValues(retrievedArtifact, fieldTemplate);

		return new EntityListDelta<>(comparator, fieldPredicate, retrievedValues, storedValues);
	}

	/**
	 * A schema without the field yields an immutable empty list instead of a failed lookup, so
	 * artifact types lacking comments or attachments still produce a delta.
	 */
	private <V> List<V> getValues(Entity entity, FieldTemplate<List<V>> fieldTemplate) {
		Field<List<V>> field = entity.getSchema().getField(fieldTemplate);
		if (field == null) {
			return ImmutableList.of();
		} else {
			return entity.getAttributeChecked(field);
		}
	}

	private Predicate<Field<?>> computeCommentFieldsToCompare() {
		if (retrievedAndStoredArtifactCommentsHaveIdField()) {
			// Compare based on the comment id field and its content.
			return FieldPredicates
					.standardField(StandardFields.COMMENT_ID)
					.or(FieldPredicates.standardField(StandardFields.COMMENT_CONTENT));
		} else {
			// Without ids on both sides, content plus creation time serves as a comment's
			// identity, so two comments with the same text but different creation times stay
			// distinct.
			return FieldPredicates.standardField(StandardFields.COMMENT_CONTENT).or(
					FieldPredicates.standardField(StandardFields.CREATED));
		}
	}

	/**
	 * Ids must exist on both sides: if the retrieved artifact has them but no stored artifact
	 * exists, orElse(false) gives false and the content-based predicate is chosen.
	 */
	private boolean retrievedAndStoredArtifactCommentsHaveIdField() {
		return entityCommentHasIdField(retrievedArtifact)
				&& storedArtifact.map(StoredArtifact::getEntity).map(this::entityCommentHasIdField).orElse(false);
	}

	/**
	 * Checks only the first field whose component type is Comment and is true if at least one
	 * comment's schema has COMMENT_ID; no such field, or an empty list (anyMatch on an empty
	 * stream), gives false.
	 */
	private boolean entityCommentHasIdField(Entity entity) {
		return Optional.ofNullable(FieldIterable.from(entity).componentType(Comment.class).firstField())
				.map(entity::getAttribute).map(comments -> comments.stream().anyMatch(
						comment -> comment.getSchema().hasField(StandardFields.COMMENT_ID))).orElse(false);
	}
}
