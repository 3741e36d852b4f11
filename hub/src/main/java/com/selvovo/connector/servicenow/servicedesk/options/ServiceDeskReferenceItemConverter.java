/*
 * Turns a ServiceDesk reference record into an id/label pair. It fails with NullPointerException
 * when the record or its id is null. huntForLabel picks the label from the configured display
 * field, then the record's own label, and finally the id.
 */
package com.selvovo.connector.servicenow.servicedesk.options;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.servicenow.servicedesk.convert.fields.ReferenceFieldDescriptor;
import com.selvovo.connector.servicenow.servicedesk.model.ReferenceItem;

import java.util.function.Function;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converts {@link ReferenceItem}s into {@link ValueWithLabel}s for processing
 * using a {@link ReferenceFieldDescriptor}
 */
class ServiceDeskReferenceItemConverter implements Function<ReferenceItem, ValueWithLabel> {

	private final ReferenceFieldDescriptor referenceField;

	public ServiceDeskReferenceItemConverter(ReferenceFieldDescriptor descriptor) {
		this.referenceField = descriptor;
	}

	@Override
	public ValueWithLabel apply(@Nullable ReferenceItem input) {
		// A null record is rejected here rather than passed on to huntForLabel.
		ReferenceItem referenceItem = Preconditions.checkNotNull(input);
		String id = Preconditions.checkNotNull(referenceItem.getId(),
				"The id of a %s cannot be null.",
				ValueWithLabel.class.getSimpleName());
		String label = Preconditions.checkNotNull(huntForLabel(referenceItem),
				"Label is required for id %s.",
				id);
		return ValueWithLabel.create(id, label);
	}

	@VisibleForTesting
	@Nullable
	String huntForLabel(ReferenceItem input) {
		// With display field "short_description" holding "Printer", the label is "Printer"; if
		// that value is empty, or the display field is "name", the record's label is used instead.
		if (!referenceField.getDisplayFieldName().equals("name")) {
			// Prefer the value of the configured display field when it is
			// not "name"
			String displayedFieldValue = input.getDisplayFieldName(referenceField.getDisplayFieldName());
			if (!Strings.isNullOrEmpty(displayedFieldValue)) {
				return displayedFieldValue;
			}
		}
		String label = input.getLabel();
		if (!Strings.isNullOrEmpty(label)) {
			return Preconditions.checkNotNull(label);
		}
		// Last resort: a record with id "abc" and an empty label gets label "abc".
		return Preconditions.checkNotNull(input.getId());
	}

}
