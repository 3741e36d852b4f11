/*
 * Builds schema field definitions from tracker field descriptions. convert picks the first
 * converter in a fixed list whose canConvert accepts the field. It then asks the permission
 * fetcher over REST whether the field may be accessed. Only after that does it let the converter
 * create a builder from the ManagedFields. It completes that builder with identity, label, table
 * id, value type, API name and visibility semantics. Unsupported or inaccessible fields, and
 * fields whose converter returns no builder, are skipped without notice.
 */
package com.selvovo.connector.intland.codebeamer.convert.fields.v3;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.FieldSemantics;
import com.selvovo.artifacts.schema.StandardFieldSemantics;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3TrackerField;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerFieldPropertyKeys;
import com.selvovo.connector.intland.codebeamer.schema.v3.CodeBeamerV3SchemaRetriever;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used to convert from a {@link CodeBeamerV3TrackerField} to a corresponding {@link FieldBuilder}, which is afterwards
 * saved into a {@link ManagedFields} object.
 * 
 */
public class CodeBeamerV3FieldConverter {

	/**
	 * Built once in the constructor; its order decides which converter wins when several could
	 * accept a field.
	 */
	private final CodeBeamerV3AbstractFieldConverter[] converters;
	private final CodeBeamerV3FieldPermissionFetcher permissionFetcher;
	private final CodeBeamerV3SchemaRetriever.CodeBeamerV3SchemaType schemaType;
	private final RepositoryStateProvider repositoryStateProvider;

	private static final Logger LOGGER = LoggerFactory.getLogger(CodeBeamerV3FieldConverter.class);

	public CodeBeamerV3FieldConverter(RestClient restClient,
			CodeBeamerV3SchemaRetriever.CodeBeamerV3SchemaType schemaType,
			RepositoryStateProvider repositoryStateProvider) {
		this.schemaType = schemaType;
		this.repositoryStateProvider = repositoryStateProvider;
		permissionFetcher = new CodeBeamerV3FieldPermissionFetcher(restClient);

		// the first converter that accepts a field is used, so order matters
		converters = constructConverters();
	}

	/**
	 * The string and value-with-label converters take repositoryStateProvider and schemaType,
	 * which the constructor assigns before calling this.
	 */
	private CodeBeamerV3AbstractFieldConverter[] constructConverters() {
		return new CodeBeamerV3AbstractFieldConverter[] {
				new CodeBeamerV3StringFieldConverter(repositoryStateProvider),
				new CodeBeamerV3LongFieldConverter(),
				new CodeBeamerV3ValueWithLabelFieldConverter(schemaType),
				new CodeBeamerV3RichTextFieldConverter(), new CodeBeamerV3MultiValueWithLabelFieldConverter(),
				new CodeBeamerV3ArtifactLinkFieldConverter(), new CodeBeamerV3DoubleFieldConverter(),
				new CodeBeamerV3MultiArtifactLinkFieldConverter(),
				new CodeBeamerV3PersonFieldConverter(), new CodeBeamerV3MultiPersonFieldConverter(),
				new CodeBeamerV3BooleanFieldConverter(), new CodeBeamerV3DateTimeFieldConverter(),
				new CodeBeamerV3DurationFieldConverter(),
		};
	}

	/**
	 * Convert a codeBeamer {@link CodeBeamerV3TrackerField} into a {@link ManagedFields}
	 */
	public void convert(CodeBeamerV3TrackerField field, ManagedFields fields) {
		CodeBeamerV3AbstractFieldConverter converter = getConverter(field);
		// The type check runs first, so thanks to the short-circuiting || unsupported fields never
		// trigger the REST permission request.
		if (converter == null || permissionFetcher.lackPermission(field)) {
			return;
		}

		FieldBuilder<?, ?> fieldBuilder = converter.createFieldBuilder(field, fields);
		if (fieldBuilder == null) {
			return;
		}
		// The tracker field id becomes the field identity, for example "4" for the created-at date
		// field.
		fieldBuilder.identity(field.getId());
		String name = field.getName();
		// A field without a name keeps whatever label the builder has by default.
		if (name != null) {
			fieldBuilder.label(name);
		}

		if (field.getTableId() != null) {
			fieldBuilder.property(CodeBeamerV3FieldPropertyKeys.TABLE_ID, field.getTableId());
		}
		// This is read after createFieldBuilder, so a value model override made by a converter, as
		// in the decimal converter, shows up here.
		fieldBuilder.property(CodeBeamerV3FieldPropertyKeys.VALUE_TYPE, getValueType(field));

		assignApiNameFieldProperty(converter, field, fieldBuilder);

		// Hidden fields are still defined but tagged with restricted visibility instead of being
		// dropped.
		if (field.isHidden()) {
			fieldBuilder.semantics(new FieldSemantics[] { StandardFieldSemantics.RESTRICTED_VISIBILITY });
		}
	}

	@VisibleForTesting
	static void assignApiNameFieldProperty(CodeBeamerV3AbstractFieldConverter converter, CodeBeamerV3TrackerField field,
			FieldBuilder<?, ?> fieldBuilder) {
		String apiName = getApiNameFor(converter, field);
		if (apiName != null) {
			fieldBuilder.property(CodeBeamerFieldPropertyKeys.API_NAME, apiName);
		}
	}

	private static @Nullable String getApiNameFor(CodeBeamerV3AbstractFieldConverter converter,
			CodeBeamerV3TrackerField field) {
		// A tracker item field name from the server comes first, and the converter's hardcoded
		// name is only a fallback. For example, date field "4" without one gets "createdAt".
		String apiName = field.getTrackerItemField();
		if (apiName != null) {
			return apiName;
		} else {
			return converter.getHardcodedApiName(field.getId());
		}
	}

	private @Nullable CodeBeamerV3AbstractFieldConverter getConverter(CodeBeamerV3TrackerField field) {
		// Scans the converters in list order and returns null when none accepts the field.
		for (CodeBeamerV3AbstractFieldConverter converter : converters) {
			if (converter.canConvert(field)) {
				return converter;
			}
		}
		return null;
	}

	private String getValueType(CodeBeamerV3TrackerField field) {
		// Only the leading type name is kept: "List<Foo>" splits into "List" and "Foo" and yields
		// "List". A value model without brackets is returned whole.
		String[] parsedType = parseType(field.getValueModel());
		return parsedType[0];
	}

	/**
	 * @return the {@code ReferenceType} defined for this field.
	 *         If the return value is <code>null</code>, it will generate a logger.warn.
	 * 
	 */
	static @Nullable String getReferenceType(CodeBeamerV3TrackerField field) {
		// Only null triggers the warning. hasValidReferenceType also rejects an empty string, but
		// logs nothing for it.
		@Nullable String referenceType = field.getReferenceType();
		if (referenceType == null) {
			LOGGER.warn(
					"Field {} was unable to be created because we were unable to determine the reference type.",
					field.getName());
		}
		return referenceType;
	}

	private static String[] parseType(String valueType) {
		// The regular expression splits on both '<' and '>', so nested generic parts become
		// separate elements.
		return valueType.split("[<>]");
	}

}
