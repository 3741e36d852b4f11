/*
 * Maps list-of-string and set-of-string template variables onto one multi-value field of
 * value-with-label entries. That field is tied to the artifact type and open to new values, while
 * the base converter adds the shared identity, label and properties.
 */
package com.selvovo.connector.xebialabs.xlrelease.schema.convert;

import com.google.common.base.Objects;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelCollectionFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.xebialabs.xlrelease.model.XlReleaseField;
import com.selvovo.connector.xebialabs.xlrelease.schema.XlReleaseArtifactSchema;

import java.util.List;

public class XlReleaseMultiStringFieldConverter extends XlReleaseFieldConverter<List<ValueWithLabel>> {

	@Override
	protected boolean canConvert(XlReleaseField field) {
		// List and set variables are treated alike, so any ordering or uniqueness difference
		// between them is not reflected in the field.
		return Objects.equal(field.getType(), "xlrelease.ListStringVariable")
				|| Objects.equal(field.getType(), "xlrelease.SetStringVariable");
	}

	@Override
	protected FieldBuilder<List<ValueWithLabel>, ValueWithLabelCollectionFieldBuilder> createFieldBuilder(
			XlReleaseField field) {
		// The field is declared as depending on the schema TYPE field and as accepting values
		// beyond any offered set.
		return Fields.newMultiValueWithLabelField().dependsOn(XlReleaseArtifactSchema.TYPE).acceptsNewValues();
	}
}
