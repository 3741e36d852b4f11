package com.selvovo.artifacts.schema.constraint;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.FieldTemplate;

import java.util.Collection;
import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Configuration of {@link ArtifactLinkFieldConstraints#TARGET_ATTRIBUTE_VALUE} and
 * {@link ContainerLinkFieldConstraints#TARGET_ATTRIBUTE_VALUE}: the linked artifact must have, in
 * the field of the template, a value whose id is one of the given values (e.g. a type).
 */
public final class LinkRequiresAttributeValue<T> extends RequiredAttributeValues {

	/**
	 * Names the field of the linked artifact whose value id must be among getValues().
	 */
	private final FieldTemplate<T> fieldTemplate;

	public LinkRequiresAttributeValue(FieldTemplate<T> fieldTemplate, Collection<String> values) {
		super(values);
		this.fieldTemplate = Preconditions.checkNotNull(fieldTemplate, "Must provide a fieldTemplate");
	}

	public FieldTemplate<T> getFieldTemplate() {
		return fieldTemplate;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (!(obj instanceof LinkRequiresAttributeValue)) {
			return false;
		}
		LinkRequiresAttributeValue<?> other = (LinkRequiresAttributeValue<?>) obj;
		// Values compare as sets, so their order does not matter. The type argument T is not
		// compared, only the template's own equals.
		return fieldTemplate.equals(other.fieldTemplate) && getValues().equals(other.getValues());
	}

	@Override
	public int hashCode() {
		return Objects.hash(fieldTemplate, getValues());
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(LinkRequiresAttributeValue.class).add("fieldTemplate", fieldTemplate)
				.add("values", getValues()).toString();
	}
}
