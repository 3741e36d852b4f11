/*
 * Turns one custom-field metadata record from the server into a schema Field. convertToField first
 * picks a builder by the metadata's type, then sets the identity, label and custom-field
 * properties. It applies read-only and required flags last and builds the field. The private
 * helpers each handle one step and change only the builder they are given.
 */
package com.selvovo.connector.irise.schema;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.DoubleFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.connector.irise.IRiseFields;
import com.selvovo.connector.irise.model.IRiseRequirementMetadatum;

import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IRiseFieldConverter {
	private static final Logger LOGGER = LoggerFactory.getLogger(IRiseFieldConverter.class);

	public static Field<?> convertToField(@Nullable IRiseRequirementMetadatum reqMetadata, int stringFieldMaxLength) {
		checkNotNull(reqMetadata);

		// The builder is picked first so the property, read-only and required calls below apply to
		// the concrete field type.
		FieldBuilder<?, ?> builder = createBuilderForType(reqMetadata, stringFieldMaxLength);

		String fieldName = checkNotNull(reqMetadata.getFieldName());

		builder.identity(IRiseSchemaUtils.fieldNameToIdentity(fieldName));
		builder.label(fieldName);
		builder.property(IRiseSchemaUtils.FIELD_PROPERTY_IS_CUSTOM, Boolean.TRUE);

		String attributeName = reqMetadata.getAttributeName();
		if (attributeName != null) {
			builder.property(IRiseSchemaUtils.FIELD_PROPERTY_ATTRIBUTE_NAME, attributeName);
		}

		String categoryName = reqMetadata.getCategoryName();
		// The category is stored only when the metadata both reports having one and returns a
		// non-null name.
		if (reqMetadata.hasCategoryName() && categoryName != null) {
			builder.property(IRiseSchemaUtils.FIELD_PROPERTY_ATTRIBUTE_CATEGORY, categoryName);
		}

		setReadOnly(builder, reqMetadata);
		setIsRequired(builder, reqMetadata);

		return builder.create();
	}

	private static FieldBuilder<?, ?> createBuilderForType(IRiseRequirementMetadatum reqMetadata,
			int stringFieldMaxLength) {
		// A null type throws NullPointerException; any type not listed, including text and select
		// types, falls through to newTextFieldBuilder.
		switch (checkNotNull(reqMetadata.getType())) {
		case DATE:
			return Fields.newDateTimeField();
		case DECIMAL:
			return newDoubleFieldBuilder(reqMetadata);
		case INTEGER:
			return newLongFieldBuilder(reqMetadata);
		case LINK:
			// A multi-value LINK becomes a web-links field and a single one a plain URI field;
			// USER and REQUIREMENT split the same way.
			return reqMetadata.isMultiValue() ? Fields.newWebLinksField() : Fields.newUriField();
		case LONGTEXT:
			// Long text gets the same length cap as plain strings but also allows line breaks.
			return Fields.newStringField().maxLength(stringFieldMaxLength).withLineBreaks();
		case USER:
			return reqMetadata.isMultiValue()
					? Fields.newMultiPersonHandleField()
					: Fields.newPersonHandleField();
		case REQUIREMENT:
			return reqMetadata.isMultiValue()
					? Fields.newMultiValueArtifactLinkField()
					: Fields.newArtifactLinkField();
		case ATTACHMENT:
			// Attachment fields are always read-only, whatever the metadata says; setReadOnly may
			// call readOnly on them again.
			return Fields.newAttachmentsField().readOnly();
		default:
			return newTextFieldBuilder(reqMetadata, stringFieldMaxLength);
		}
	}

	private static LongFieldBuilder newLongFieldBuilder(IRiseRequirementMetadatum reqMetadata) {
		LongFieldBuilder longFieldBuilder = Fields.newLongField();
		if (reqMetadata.getMinValue() != null) {
			// longValue drops any fractional part, so a minimum of 2.5 becomes 2; each bound is
			// set only when present, and the field stays unbounded otherwise.
			longFieldBuilder.minValue(reqMetadata.getMinValue().longValue());
		}
		if (reqMetadata.getMaxValue() != null) {
			longFieldBuilder.maxValue(reqMetadata.getMaxValue().longValue());
		}
		return longFieldBuilder;
	}

	private static DoubleFieldBuilder newDoubleFieldBuilder(IRiseRequirementMetadatum reqMetadata) {
		DoubleFieldBuilder doubleFieldBuilder = Fields.newDoubleField();
		if (reqMetadata.getMinValue() != null) {
			// The decimal builder takes the bounds unchanged, so 2.5 stays 2.5.
			doubleFieldBuilder.minValue(reqMetadata.getMinValue());
		}
		if (reqMetadata.getMaxValue() != null) {
			doubleFieldBuilder.maxValue(reqMetadata.getMaxValue());
		}
		return doubleFieldBuilder;
	}

	private static FieldBuilder<?, ?> newTextFieldBuilder(IRiseRequirementMetadatum reqMetadata,
			int stringFieldMaxLength) {
		// Multi-select is tested first, so metadata flagged as both kinds becomes a multi-value
		// field. Both select kinds depend on the project and accept values not yet in their option
		// list.
		if (reqMetadata.isMultiSelect()) {
			return Fields.newMultiValueWithLabelField() //
					.dependsOn(IRiseFields.PROJECT) //
					.acceptsNewValues();
		}
		if (reqMetadata.isSingleSelect()) {
			return Fields.newValueWithLabelField() //
					.dependsOn(IRiseFields.PROJECT) //
					.acceptsNewValues();
		}
		// What remains becomes a single-line string capped at stringFieldMaxLength.
		return Fields.newStringField().maxLength(stringFieldMaxLength);
	}

	private static void setReadOnly(FieldBuilder<?, ?> builder, IRiseRequirementMetadatum reqMetadata) {
		// The API flag decides when present: false keeps the field writable even if the GUI flag
		// is true. Only a null API flag falls back to the GUI flag, and a null GUI flag counts as
		// false.
		Boolean isApiReadOnly = reqMetadata.isApiReadOnly();
		if (isApiReadOnly == null) {
			LOGGER.warn("Unable to determine if field is API read-only, defaulting to using GUI read-only value");

			boolean isGuiReadOnly = Optional.ofNullable(reqMetadata.isReadOnly())
					.orElse(false);
			if (isGuiReadOnly) {
				builder.readOnly();
			}
		} else if (isApiReadOnly) {
			builder.readOnly();
		}
	}

	private static void setIsRequired(FieldBuilder<?, ?> builder, IRiseRequirementMetadatum reqMetadata) {
		// A null required flag is logged and treated as not required; only an explicit true calls
		// required.
		Boolean isRequired = reqMetadata.isRequired();
		if (isRequired == null) {
			LOGGER.warn("Unable to determine if field is required, defaulting to not required");
		} else if (isRequired) {
			builder.required();
		}
	}

}
