/*
 * Converts QaComplete fields of the multi-select combo box type into multi-value fields that carry
 * a label with each value.
 */
package com.selvovo.connector.smartbear.qacomplete.convert.fields;

import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelCollectionFieldBuilder;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteField;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteFieldBuilders;

public class QaCompleteMultiSelectFieldConverter extends QaCompleteFieldConverter {

	private static final String FIELD_TYPE_MULTI_SELECT = "ComboBoxMultiSelect";

	@Override
	protected boolean canConvert(QaCompleteField field) {
		// The match is exact and case-sensitive, so a type spelled any other way is not taken by
		// this converter, and a field with a null type makes this call throw.
		return field.getFieldType().equals(FIELD_TYPE_MULTI_SELECT);
	}

	/**
	 * Unlike the single-select converter, no caption or name gets special handling here, so every
	 * matching field gets the same builder.
	 */
	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(QaCompleteField field, RepositoryState repositoryState, String artifactTypeId) {
		// The multi-select options depend on the read-only type field.
		ValueWithLabelCollectionFieldBuilder result = Fields.newMultiValueWithLabelField().dependsOn(
				QaCompleteFieldBuilders.type().readOnly().create());
		return result;
	}

}
