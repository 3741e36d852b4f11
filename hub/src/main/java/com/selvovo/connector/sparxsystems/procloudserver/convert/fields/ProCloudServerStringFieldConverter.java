/*
 * Builds multi-line string field builders for plain string-typed fields, title, stereotype and
 * person-valued fields, and records on each whether it holds a person. It is the first converter
 * tried, so its acceptance test decides which fields the later converters can see.
 */
package com.selvovo.connector.sparxsystems.procloudserver.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerFieldAttributes;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerResourceElement;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerFieldTemplates;

public class ProCloudServerStringFieldConverter extends ProCloudServerFieldConverter {
	private static final String STRING_TYPE = "http://www.w3.org/2001/XMLSchema#string"; //$NON-NLS-1$
	@SuppressWarnings("nls")
	private static final String PERSON_TYPE = "http://open-services.net/ns/core#AnyResource";

	@Override
	protected boolean canConvert(ProCloudServerFieldAttributes field) {
		// Title and stereotype fields are accepted whatever their value type.
		return isRegularStringField(field) || field.isTitleField() || isPersonField(field)
				|| field.isStereotypeField();
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(ProCloudServerFieldAttributes field) {
		StringFieldBuilder stringFieldBuilder = Fields.newStringField().withLineBreaks();
		Integer maxSize = field.getMaxSize();
		// Without a maximum size, no length limit is set.
		if (maxSize != null) {
			stringFieldBuilder.maxLength(maxSize);
		}
		// Only one template mapping applies, in the order identifier, then title, then stereotype.
		if (field.isIdField()) {
			stringFieldBuilder.mapsTo(ProCloudServerFieldTemplates.IDENTIFIER);
		} else if (field.isTitleField()) {
			stringFieldBuilder.mapsTo(ProCloudServerFieldTemplates.TITLE);
		} else if (field.isStereotypeField()) {
			stringFieldBuilder.mapsTo(ProCloudServerFieldTemplates.STEREOTYPE);
		}
		stringFieldBuilder.property(ProCloudServerFieldPropertyKeys.IS_PERSON, isPersonField(field));
		return stringFieldBuilder;
	}

	private boolean isRegularStringField(ProCloudServerFieldAttributes field) {
		ProCloudServerResourceElement valueType = field.getValueType();
		// A string field with allowed values is left for the value-with-label converter, and type
		// and parent fields are excluded here.
		return valueType != null && STRING_TYPE.equals(valueType.getType()) && field.getAllowedValues().isEmpty()
				&& !field.isTypeField() && !field.isParentField();
	}

	private boolean isPersonField(ProCloudServerFieldAttributes field) {
		ProCloudServerResourceElement valueType = field.getValueType();
		// Person fields are recognised by the OSLC any-resource value type.
		return valueType != null && PERSON_TYPE.equals(valueType.getType());
	}
}
