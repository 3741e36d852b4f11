/*
 * Accepts template variables whose type is exactly the boolean variable type and gives them a
 * plain boolean field. The base converter then adds the key, label, required flag and variable
 * properties.
 */
package com.selvovo.connector.xebialabs.xlrelease.schema.convert;

import com.google.common.base.Objects;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.xebialabs.xlrelease.model.XlReleaseField;

public class XlReleaseBooleanFieldConverter extends XlReleaseFieldConverter<Boolean> {

	@Override
	protected boolean canConvert(XlReleaseField field) {
		// Objects.equal treats a null type as a mismatch, so this converter declines the field
		// rather than throwing.
		return Objects.equal(field.getType(), "xlrelease.BooleanVariable");
	}

	@Override
	protected FieldBuilder<Boolean, DefaultFieldBuilder<Boolean>> createFieldBuilder(XlReleaseField field) {
		return Fields.newBooleanField();
	}
}
