/*
 * Maps MultiChoice fields to multi-value labelled fields tagged with the field's OData URI under
 * FIELD_URI.
 */
package com.selvovo.connector.microsoft.sharepoint.convert.fields;

import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelCollectionFieldBuilder;
import com.selvovo.connector.microsoft.sharepoint.model.OData;

public class SharePointMultiSelectFieldConverter extends SharePointFieldConverter {

	@Override
	protected boolean canConvert(final OData data) {
		return "MultiChoice".equals(data.getTypeAsString());
	}

	@Override
	protected FieldBuilder< ? , ? > createFieldBuilder(final OData data) {
		final ValueWithLabelCollectionFieldBuilder builder = Fields.newMultiValueWithLabelField();
		updateBuilderProperties(data, builder);
		return builder;
	}

	void updateBuilderProperties(final OData data, ValueWithLabelCollectionFieldBuilder builder) {
		builder.property(FIELD_URI, data.getUri());
		// Open fields accept new values up to CHOICE_FIELD_MAX_LENGTH (255); closed optional
		// fields become volatile when empty, and closed required fields keep default volatility.
		if (data.acceptsNewValues()) {
			builder.acceptsNewValues();
			builder.maxLength(CHOICE_FIELD_MAX_LENGTH);
		} else if (!data.isRequired()) {
			builder.volatility(Volatility.VOLATILE_WHEN_EMPTY);
		}
	}

}
