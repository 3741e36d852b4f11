/*
 * Holds one container link value together with the field descriptor it belongs to, in final
 * fields, with equality and hash based on both parts; route endpoints expose lists of these.
 */
package com.selvovo.hub.integration.route;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;

import org.eclipse.jdt.annotation.Nullable;

public class ContainerAttribute {
	private final FieldDescriptor<ContainerLink> field;
	private final ContainerLink value;

	public ContainerAttribute(FieldDescriptor<ContainerLink> field, ContainerLink value) {
		this.field = checkNotNull(field, "Must provide field");
		this.value = checkNotNull(value, "Must provide value");
	}

	public FieldDescriptor<ContainerLink> getField() {
		return field;
	}

	public ContainerLink getContainerLink() {
		return value;
	}

	@Override
	public boolean equals(@Nullable Object other) {
		// Comparing exact runtime classes means a subclass instance never equals a
		// ContainerAttribute, which keeps equals symmetric.
		if (other == null || other.getClass() != getClass()) {
			return false;
		}
		ContainerAttribute o = (ContainerAttribute) other;
		return Objects.equal(field, o.field) && Objects.equal(value, o.value);
	}

	@Override
	public int hashCode() {
		// Built from the same two fields that equals compares, so equal attributes always hash
		// alike.
		return Objects.hashCode(field, value);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("field", getField()).add("value", getContainerLink()).toString();
	}
}
