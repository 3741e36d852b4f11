/*
 * Builds a list delta for a multi-option field by pairing the field's value on the changed
 * artifact with its original value from the artifact delta.
 */
package com.selvovo.connector.asana.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ListDelta;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

class AsanaValueWithLabelsDelta extends ListDelta<ValueWithLabel> {
	static AsanaValueWithLabelsDelta from(ArtifactDelta delta, Field<List<ValueWithLabel>> projectsField) {
		// checkNotNull fails fast on a null field. The new list is read with the checked getter,
		// while the original value may be null.
		List<ValueWithLabel> newValue = delta.toArtifact().getAttributeChecked(Preconditions.checkNotNull(projectsField));
		List<ValueWithLabel> originalValue = delta.getChangedFieldOriginalValue(projectsField);
		return new AsanaValueWithLabelsDelta(newValue, originalValue);
	}

	/**
	 * oldValues may be null; both lists are handed unchanged to ListDelta.
	 */
	protected AsanaValueWithLabelsDelta(List<ValueWithLabel> newValues, @Nullable List<ValueWithLabel> oldValues) {
		super(newValues, oldValues);
	}

}
