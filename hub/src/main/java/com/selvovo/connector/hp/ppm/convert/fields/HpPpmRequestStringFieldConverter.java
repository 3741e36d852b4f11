/*
 * Decides which request fields become string fields in the artifact schema and builds them.
 * canConvert accepts text-field components whose data type is not numeric, plus text-area and URL
 * components, and createFieldBuilder turns each accepted field into a string field builder.
 */
package com.selvovo.connector.hp.ppm.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.connector.hp.ppm.model.rest.RequestField;

public class HpPpmRequestStringFieldConverter extends HpPpmFieldConverter {

	private static final String TEXT_FIELD_CODE = "1";
	private static final String TEXT_AREA_CODE = "5";
	private static final String URL_CODE = "8";

	@Override
	protected boolean canConvert(RequestField field, RepositoryState repositoryState) {
		// A text field whose data type is in the numeric converter's NUMERIC_TYPES set is
		// rejected, while text areas and URL components are accepted whatever their data type.
		return (field.getComponentTypeCode().equals(TEXT_FIELD_CODE)
				&& !HpPpmRequestNumericFieldConverter.NUMERIC_TYPES.contains(field.getDataType()))
				|| field.getComponentTypeCode().equals(TEXT_AREA_CODE)
				|| field.getComponentTypeCode().contentEquals(URL_CODE);
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(RequestField field, RepositoryState repositoryState) {
		StringFieldBuilder stringFieldBuilder = Fields.newStringField();
		// The field with token REQ.DESCRIPTION is mapped onto the required summary field, and
		// every other string field stays optional.
		if (field.getToken().equals("REQ.DESCRIPTION")) {
			stringFieldBuilder //
					.mapsTo(ArtifactFields.SUMMARY) //
					.required();
		}

		// When no max length is reported, the builder gets no length limit.
		if (field.getMaxLength() != null) {
			stringFieldBuilder.maxLength(field.getMaxLength());
		}
		if (field.getComponentTypeCode().contains(TEXT_AREA_CODE)) {
			stringFieldBuilder.withLineBreaks();
		}

		return stringFieldBuilder;
	}
}
