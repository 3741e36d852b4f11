/*
 * Decides whether one field holds semantically equal values on two entities by running ordered
 * checks. First it compares schema presence, then emptiness, then a type-specific comparison of
 * values obtained from SemanticEqualityValueResolver rather than raw attributes. Single
 * PersonHandle and ContainerLink values go to their dedicated comparators. Multi-value fields go
 * through MultiValueFieldComparator, with the same dedicated comparators as element equality for
 * those component types and Objects::equals for the rest. EntityListDelta calls this field by
 * field to match entities.
 */
package com.selvovo.hub.artifact;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.internal.hub.artifact.ContainerLinkSemanticEqualityComparator;
import com.selvovo.internal.hub.artifact.MultiValueFieldComparator;
import com.selvovo.internal.hub.artifact.PersonHandleSemanticEqualityComparator;
import com.selvovo.internal.hub.artifact.SemanticEqualityValueResolver;

import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
/**
 * Determines if two attribute values in entity instances are semantically equal. Person handles and container links
 * are compared with dedicated comparators.
 */
public class AttributeSemanticEqualityComparator {

	private final SemanticEqualityValueResolver valueResolver;
	private final PersonHandleSemanticEqualityComparator personHandleComparator;
	private final ContainerLinkSemanticEqualityComparator containerLinkComparator;
	private final MultiValueFieldComparator multiValueFieldComparator;

	@Inject
	protected AttributeSemanticEqualityComparator(SemanticEqualityValueResolver valueResolver,
			PersonHandleSemanticEqualityComparator personHandleComparator,
			ContainerLinkSemanticEqualityComparator containerLinkComparator,
			MultiValueFieldComparator multiValueFieldComparator) {
		this.valueResolver = checkNotNull(valueResolver);
		this.personHandleComparator = checkNotNull(personHandleComparator);
		this.containerLinkComparator = checkNotNull(containerLinkComparator);
		this.multiValueFieldComparator = checkNotNull(multiValueFieldComparator);
	}

	/**
	 * Arguments must be non-null and must be distinct instances; passing the same entity twice
	 * throws IllegalArgumentException. Order matters: the emptiness checks run before values are
	 * resolved, so the resolver and the type comparators only ever see set attributes on both
	 * sides.
	 */
	public boolean attributesEqual(Entity entity, Entity otherEntity, Field<?> field) {
		checkNotNull(entity, "must provide entity");
		checkNotNull(otherEntity, "must provide otherEntity");
		checkNotNull(field, "must provide field");
		checkArgument(entity != otherEntity, "entity and otherEntity must not be the same instance");

		// When both schemas lack the field, the method continues to the emptiness checks instead
		// of returning here.
		if (entity.getSchema().hasField(field) != otherEntity.getSchema().hasField(field)) {
			// if only one instance lacks the field,
			// then the instances are not semantically equal
			return false;
		}

		if (entity.isAttributeEmpty(field) && otherEntity.isAttributeEmpty(field)) {
			// if neither instance has an attribute set,
			// then they are semantically equal
			return true;
		}
		if (entity.isAttributeEmpty(field) || otherEntity.isAttributeEmpty(field)) {
			// if only one instance has an attribute set,
			// then the instances are not semantically equal
			return false;
		}

		Object value = valueResolver.getComparisonValueChecked(entity, field);
		Object otherValue = valueResolver.getComparisonValueChecked(otherEntity, field);

		// A single PersonHandle counts as equal without comparison when the first entity is a
		// Comment or Attachment whose schema has an ID field; only the first entity is inspected
		// for this.
		if (field.getType().equals(PersonHandle.class)) {
			// Person Handle comparison is special case
			if (shouldIgnorePersonHandles(entity)) {
				return true;
			}
			return personHandleComparator.equal((PersonHandle) value, (PersonHandle) otherValue);
		} else if (field.getType().equals(ContainerLink.class)) {
			// Container link comparison is special case
			return containerLinkComparator.equal((ContainerLink) value, (ContainerLink) otherValue);
		} else if (field.isMultiValue()) {
			// Component types are matched by identity, so only fields whose component type is
			// exactly PersonHandle or ContainerLink get the dedicated element comparison.
			if (field.getComponentType() == PersonHandle.class) {
				return multiValueFieldComparator.equal(checkNotNull(field.getComponentType()), (List) value,
						(List) otherValue,
						(personHandle,
								otherPersonHandle) -> personHandleComparator.equal((PersonHandle) personHandle,
										(PersonHandle) otherPersonHandle));
			} else if (field.getComponentType() == ContainerLink.class) {
				return multiValueFieldComparator.equal(checkNotNull(field.getComponentType()), (List) value,
						(List) otherValue,
						(containerLink,
								otherContainerLink) -> containerLinkComparator.equal((ContainerLink) containerLink,
										(ContainerLink) otherContainerLink));
			}
			// Any other component type compares elements with Objects::equals.
			return multiValueFieldComparator.equal(checkNotNull(field.getComponentType()), (List) value, (List) otherValue,
					Objects::equals);
		} else {
			// Any other single-valued type falls back to the resolved value's own equals.
			return value.equals(otherValue);
		}
	}

	private boolean shouldIgnorePersonHandles(Entity entity) {
		return isCommentWithIdField(entity)
				|| isAttachmentWithIdField(entity);
	}

	private boolean isAttachmentWithIdField(Entity entity) {
		return entity instanceof Attachment && entity.getSchema().hasField(AttachmentFields.ID);
	}

	private boolean isCommentWithIdField(Entity entity) {
		return entity instanceof Comment && entity.getSchema().hasField(CommentFields.ID);
	}

}
