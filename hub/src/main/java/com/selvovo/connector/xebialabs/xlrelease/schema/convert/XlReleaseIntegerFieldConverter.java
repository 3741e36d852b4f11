/*
 * Maps integer template variables onto long fields limited to nine-digit magnitudes.
 */
package com.selvovo.connector.xebialabs.xlrelease.schema.convert;

import com.google.common.base.Objects;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.connector.xebialabs.xlrelease.model.XlReleaseField;

public class XlReleaseIntegerFieldConverter extends XlReleaseFieldConverter<Long> {

	@Override
	protected boolean canConvert(XlReleaseField field) {
		return Objects.equal(field.getType(), "xlrelease.IntegerVariable");
	}

	@Override
	protected FieldBuilder<Long, LongFieldBuilder> createFieldBuilder(XlReleaseField field) {
		// The accepted range is -999999999 to 999999999, so 1000000000 lies outside it even though
		// a long could hold it.
		return Fields.newLongField().minValue(-999999999L).maxValue(999999999L);
	}
}
