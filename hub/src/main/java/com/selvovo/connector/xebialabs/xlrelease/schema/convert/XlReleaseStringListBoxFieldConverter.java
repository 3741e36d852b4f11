/*
 * Converts string template variables that carry a value provider into a single-choice
 * value-with-label field tied to the artifact type.
 */
package com.selvovo.connector.xebialabs.xlrelease.schema.convert;

import com.google.common.base.Objects;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.xebialabs.xlrelease.model.XlReleaseField;
import com.selvovo.connector.xebialabs.xlrelease.schema.XlReleaseArtifactSchema;

public class XlReleaseStringListBoxFieldConverter extends XlReleaseFieldConverter<ValueWithLabel> {

	@Override
	protected boolean canConvert(XlReleaseField field) {
		// A string variable with a non-null value provider lands here, and one without lands in
		// the plain string converter.
		return Objects.equal(field.getType(), "xlrelease.StringVariable") && field.getValueProvider() != null;
	}

	@Override
	protected FieldBuilder<ValueWithLabel, ValueWithLabelFieldBuilder> createFieldBuilder(XlReleaseField field) {
		// The field depends on the schema TYPE field and also accepts values typed by the user.
		return Fields.newValueWithLabelField().dependsOn(XlReleaseArtifactSchema.TYPE).acceptsNewValues();
	}
}
