/*
 * Builds read-only field builders for Integrity work items of type "fva" by following a two-level
 * "backedBy" chain to the work item that describes the underlying source field. The source field's
 * type picks one of the other converters in this package, and that converter's builder is reused
 * and tagged with the FVA property. If the chain breaks or the source type is null, a plain string
 * field with the FVA tag is produced instead.
 */
package com.selvovo.connector.ptc.integrity.convert.fields;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.ptc.integrity.model.IntegrityTypeValue;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldBuilders;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldCreationContext;

import org.eclipse.jdt.annotation.Nullable;

class IntegrityFvaFieldConverter extends IntegrityFieldsToFieldConverter {

	IntegrityFvaFieldConverter(IntegrityFieldCreationContext context) {
		super(context);
	}

	@Override
	boolean canConvert(IntegrityWorkItem workItem) {
		return "fva".equals(workItem.getType());
	}

	@Override
	FieldBuilder<?, ?> createFieldBuilder(IntegrityWorkItem workItem) {

		IntegrityWorkItem backedByWorkItemDetails = getBackedByTypeFromWorkItem(workItem);
		if (backedByWorkItemDetails == null) {
			return Fields.newStringField().property(IntegrityFieldBuilders.FVA, true);
		}

		String sourceFieldType = backedByWorkItemDetails.getType();
		if (sourceFieldType == null) {
			return Fields.newStringField().property(IntegrityFieldBuilders.FVA, true);
		}

		IntegrityFieldsToFieldConverter converter;
		switch (sourceFieldType) {
		case "date":
			converter = new IntegrityDateFieldConverter(context);
			break;
		case "user":
			// The multi-valued check reads the fva work item itself, not the backing details, so
			// the fva field decides between single and multi person.
			if (isMultiValued(workItem)) {
				converter = new IntegrityMultiPersonFieldConverter(context);
			} else {
				converter = new IntegrityPersonFieldConverter(context);
			}
			break;
		case "logical":
			converter = new IntegrityBooleanFieldConverter(context);
			break;
		case "longtext":
			converter = new IntegrityRichTextFieldConverter(context);
			break;
		default:
			converter = new IntegrityStringFieldConverter(context);
			break;
		}
		// The chosen converter gets the backing details, so its maxLength or min/max lookups read
		// the source field. Its canConvert is never called, so a "longtext" source becomes rich
		// text whether or not richContent is set.
		return converter.createFieldBuilder(backedByWorkItemDetails).property(IntegrityFieldBuilders.FVA, true);
	}

	@Override
	boolean isReadOnly(IntegrityWorkItem workItem) {
		return true;
	}

	@Nullable
	private IntegrityWorkItem getBackedByTypeFromWorkItem(IntegrityWorkItem workItem) {
		// The first "backedBy" value points to an intermediate work item, and that item's own
		// "backedBy" value holds the source field details; a gap at either step returns null and
		// triggers the string fallback.
		IntegrityTypeValue integrityBackedByField = workItem.getIntegrityTypeValueByName("backedBy");
		if (integrityBackedByField == null || integrityBackedByField.getWorkItem() == null) {
			return null;
		}
		// These checkNotNull calls cannot throw, because the check above already returned on
		// either null.
		IntegrityTypeValue backedByDetails = Preconditions
				.checkNotNull(Preconditions.checkNotNull(integrityBackedByField).getWorkItem())
				.getIntegrityTypeValueByName("backedBy");
		if (backedByDetails == null || backedByDetails.getWorkItem() == null) {
			return null;
		}
		return backedByDetails.getWorkItem();

	}

}
