/*
 * Turns single-valued "user" fields into person handle field builders. It maps the repository's
 * modified-by and created-by fields onto the common MODIFIED_BY and CREATOR artifact fields by
 * comparing the work item's name with the names held in the repository state.
 */
package com.selvovo.connector.ptc.integrity.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldCreationContext;

/**
 * Converter that converts single-valued user {@link IntegrityWorkItem}s into person handle field builders.
 * 
 */
class IntegrityPersonFieldConverter extends IntegrityFieldsToFieldConverter {

	IntegrityPersonFieldConverter(IntegrityFieldCreationContext context) {
		super(context);
	}

	@Override
	boolean canConvert(final IntegrityWorkItem workItem) {
		if ("user".equals(workItem.getType()) && !isMultiValued(workItem)) {
			return true;
		}

		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	FieldBuilder<?, ?> createFieldBuilder(IntegrityWorkItem workItem) {

		DefaultFieldBuilder<PersonHandle> personBuilder = Fields.newPersonHandleField();

		// Both name checks always run, and the creator mapping is applied after the modified-by
		// one.
		if (isModifiedByField(workItem)) {
			personBuilder.mapsTo(ArtifactFields.MODIFIED_BY);
		}
		if (isCreatedByField(workItem)) {
			personBuilder.mapsTo(ArtifactFields.CREATOR);
		}

		return personBuilder;
	}

	/**
	 * The stored name is the receiver of equals, so the comparison is exact and case-sensitive,
	 * and a null work item name just yields false.
	 */
	private boolean isModifiedByField(IntegrityWorkItem workItem) {
		return IntegrityLocalizedFieldNames.modifiedBy(context.getRepositoryState()).equals(workItem.getName());
	}

	private boolean isCreatedByField(IntegrityWorkItem workItem) {
		return IntegrityLocalizedFieldNames.createdBy(context.getRepositoryState()).equals(workItem.getName());
	}

	@Override
	protected boolean supportsModificationOfRequiredPropertyForQueryLanguage() {
		return true;
	}

}
