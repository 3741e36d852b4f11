/*
 * Decides whether a comment or attachment from an applied delta corresponds to one read back from
 * the repository. It compares a few fields with the injected semantic comparator: content for
 * comments, file name for attachments, plus creator in both cases when the delta entity has a
 * non-empty creator. Every chosen field must exist in both schemas and compare equal.
 */
package com.selvovo.internal.hub.sync.storage;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.hub.artifact.AttributeSemanticEqualityComparator;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class DeltaAndRetrievedSubEntityMatcher {
	private final AttributeSemanticEqualityComparator attributeSemanticEqualityComparator;

	@Inject
	DeltaAndRetrievedSubEntityMatcher(AttributeSemanticEqualityComparator attributeSemanticEqualityComparator) {
		this.attributeSemanticEqualityComparator = attributeSemanticEqualityComparator;
	}

	/**
	 * Creator joins the comparison only when the delta comment has a non-empty one, so a delta
	 * comment without a creator can still match a retrieved comment whose creator the repository
	 * filled in.
	 */
	boolean commentsAreEquivalent(Comment deltaComment, Comment retrievedComment) {
		Set<Field<?>> fieldsToCompare = new HashSet<>();
		fieldsToCompare.add(deltaComment.getSchema().getFieldChecked(CommentFields.CONTENT));
		getFieldIfNonEmpty(deltaComment, CommentFields.CREATOR).ifPresent(fieldsToCompare::add);

		return allEntityFieldsAreEquivalent(deltaComment, retrievedComment, fieldsToCompare);
	}

	boolean attachmentsAreEquivalent(Attachment deltaAttachment, Attachment retrievedAttachment) {
		Set<Field<?>> fieldsToCompare = new HashSet<>();
		fieldsToCompare.add(deltaAttachment.getSchema().getFieldChecked(AttachmentFields.FILENAME));
		getFieldIfNonEmpty(deltaAttachment, AttachmentFields.CREATOR).ifPresent(fieldsToCompare::add);

		return allEntityFieldsAreEquivalent(deltaAttachment, retrievedAttachment, fieldsToCompare);
	}

	/**
	 * Empty when the schema lacks the field or its value is empty, letting callers leave optional
	 * fields out of the comparison.
	 */
	private Optional<Field<?>> getFieldIfNonEmpty(Entity entity, FieldTemplate<?> fieldTemplate) {
		Field<?> field = entity.getSchema().getField(fieldTemplate);
		if (field != null && !entity.isAttributeEmpty(field)) {
			return Optional.of(field);
		} else {
			return Optional.empty();
		}
	}

	/**
	 * A field missing from either schema makes the result false rather than being skipped; an
	 * empty set would give true, but both callers always add one field.
	 */
	private boolean allEntityFieldsAreEquivalent(Entity first, Entity second, Set<Field<?>> fieldsToCompare) {
		return fieldsToCompare
				.stream()
				.allMatch(
						field -> first.getSchema().hasField(field) && second.getSchema().hasField(field)
								&& attributeSemanticEqualityComparator.attributesEqual(first, second, field));
	}
}
