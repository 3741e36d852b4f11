/*
 * Decides which Remedy fields become plain string fields and builds them, for both SOAP WSDL
 * elements and REST field metadata. The canConvert checks accept only string-typed fields and
 * leave out person, company, status-history and forced value-with-label fields. Because of these
 * exclusions a STRING field that RemedyValueWithLabelSchemaFieldConverter forces into a
 * value-with-label field is not also accepted here. Both createField paths look up the matching
 * standard field and start from a shared builder that allows line breaks and marks ID fields as
 * required. They differ only in how a length limit is added.
 */
package com.selvovo.connector.bmc.remedy.schema.convert;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Charsets;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.model.wsdl.RemedyWsdlElement;
import com.selvovo.connector.bmc.remedy.rest.convert.RemedyRestCompanyFields;
import com.selvovo.connector.bmc.remedy.rest.convert.RemedyRestFieldConstants;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestField;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestField.RemedyRestFieldDataType;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactFields;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyStringSchemaFieldConverter extends RemedySchemaFieldConverter<String> {

	@Override
	public boolean canConvert(RemedyWsdlElement element) {
		return isStringType(element.getType()) && !isPersonOrCompanyField(element.getName());
	}

	private boolean isStringType(String fieldType) {
		return fieldType.equals("xsd:string");
	}

	/**
	 * The name is nullable, but if isPersonField returns false for a null name, checkNotNull
	 * throws NullPointerException before the company check runs.
	 */
	private boolean isPersonOrCompanyField(@Nullable String soapFieldName) {
		return RemedyPersonSchemaFieldConverter.isPersonField(soapFieldName)
				|| RemedySoapFieldConstants.isCompanyField(checkNotNull(soapFieldName));
	}

	@Override
	public boolean canConvert(RemedyRestField restField) {
		String databaseName = restField.getFieldDatabaseName();
		return restField.getDataType().equals(RemedyRestFieldDataType.STRING) && !isPersonOrCompanyRestField(restField)
				&& !RemedyRestFieldConstants.isStatusHistoryField(databaseName)
				&& !RemedyValueWithLabelSchemaFieldConverter.isForcedVwlField(restField);
	}

	private boolean isPersonOrCompanyRestField(RemedyRestField restField) {
		// Reuses the person converter's own REST test, so a field it accepts is never also built
		// here as a string; a new instance is created on each call.
		return new RemedyPersonSchemaFieldConverter().canConvert(restField)
				|| RemedyRestCompanyFields.isCompanyField(restField.getFieldDatabaseName());
	}

	@Override
	protected FieldBuilder<String, ?> createField(ValueWithLabel artifactType, RemedyWsdlElement element) {
		// The lookup result may be null when no standard field matches; the equals checks below
		// then fail and the field stays optional with no length limit.
		FieldTemplate<?> standardField = RemedyStandardFieldMappings.getStandardFieldBySoapFieldName(element.getName());
		StringFieldBuilder builder = createField(standardField);
		if (ArtifactFields.SUMMARY.equals(standardField)) {
			// The limit counts UTF-8 bytes, not characters: 40 characters that each encode to 3
			// bytes make 120 bytes and exceed it, while 100 ASCII characters fit.
			builder.maxLengthInBytes(100, Charsets.UTF_8);
		}
		return builder;
	}

	@Override
	protected FieldBuilder<String, ?> createField(ValueWithLabel artifactType, RemedyRestField restField) {
		FieldTemplate<?> standardField = RemedyStandardFieldMappings.getStandardFieldByDatabaseNameThenId(
				restField.getFieldDatabaseName(), restField.getFieldId());
		StringFieldBuilder builder = createField(standardField);
		if (hasMaxLengthConstraint(restField)) {
			setMaxLength(restField, builder);
		}
		return builder;
	}

	/**
	 * Only the ID and request ID templates make the field required; any other template, or null,
	 * gives an optional field.
	 */
	private StringFieldBuilder createField(@Nullable FieldTemplate<?> standardField) {
		StringFieldBuilder fieldBuilder = Fields.newStringField().withLineBreaks();
		if (RemedyArtifactFields.ID_TEMPLATE.equals(standardField)
				|| RemedyArtifactFields.REQUEST_ID_TEMPLATE.equals(standardField)) {
			fieldBuilder.required();
		}
		return fieldBuilder;
	}

	private boolean hasMaxLengthConstraint(RemedyRestField restField) {
		// A missing, zero or negative max length means no limit is set; for example, 0 leaves the
		// field unbounded rather than making it accept only empty strings.
		return restField.getMaxLength() != null && checkNotNull(restField.getMaxLength()) > 0;
	}

	private void setMaxLength(RemedyRestField restField, StringFieldBuilder builder) {
		builder.maxLength(checkNotNull(restField.getMaxLength()));
	}

}
