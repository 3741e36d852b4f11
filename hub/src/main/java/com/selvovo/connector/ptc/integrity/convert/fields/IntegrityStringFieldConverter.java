/*
 * Converts "shorttext" and "longtext" Integrity fields into string field builders, skipping
 * rich-text longtext fields and the field configured as the repository's comment field. The
 * builder is shaped by the work item: any type other than shorttext allows line breaks,
 * parameter-like longtext fields forbid '=' and ';', the summary field maps to the common SUMMARY
 * field, and writable fields take their maxLength.
 */
package com.selvovo.connector.ptc.integrity.convert.fields;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.connector.ptc.integrity.IntegrityRepositorySchema;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldCreationContext;

import java.util.Objects;
import java.util.Set;

/**
 * Converter that converts {@link IntegrityWorkItem}s into
 * {@link com.selvovo.artifacts.spi.schema.StringFieldBuilder}s
 * 
 */
class IntegrityStringFieldConverter extends IntegrityFieldsToFieldConverter {

	private static final Set<String> SUPPORTED_TYPES = ImmutableSet.of("shorttext", "longtext");

	IntegrityStringFieldConverter(IntegrityFieldCreationContext context) {
		super(context);
	}

	@Override
	boolean canConvert(final IntegrityWorkItem workItem) {
		return isSupportedStringType(workItem) && !isRichText(workItem) && !isCommentField(workItem);
	}

	private static boolean isSupportedStringType(final IntegrityWorkItem workItem) {
		return SUPPORTED_TYPES.contains(workItem.getType());
	}

	private static boolean isRichText(final IntegrityWorkItem workItem) {
		Boolean richText = workItem.getBooleanValue("richContent");
		return Objects.equals(richText, true);
	}

	private boolean isCommentField(final IntegrityWorkItem workItem) {
		String commentField = context.getRepository().getAttribute(IntegrityRepositorySchema.COMMENT_FIELD);
		// The comment field is matched by the work item's id, not by its name as the summary field
		// is.
		return (commentField != null && commentField.equals(workItem.getId()));
	}

	@Override
	FieldBuilder<?, ?> createFieldBuilder(IntegrityWorkItem workItem) {

		StringFieldBuilder builder = Fields.newStringField();

		// Through canConvert this only means longtext, but IntegrityFvaFieldConverter calls this
		// method directly for any other source type, such as "integer", which then also allows
		// line breaks.
		if (!"shorttext".equals(workItem.getType())) {
			builder.withLineBreaks();
		}

		if (isParameterLongTextField(workItem)) {
			builder.illegalCharacters("=;");
		}

		if (IntegrityLocalizedFieldNames.isSummary(context.getRepositoryState(), workItem.getName())) {
			builder = builder.mapsTo(ArtifactFields.SUMMARY);
		}

		if (!isReadOnly(workItem)) {
			Integer maxLength = workItem.getIntegerValue("maxLength");
			if (maxLength != null) {
				builder.maxLength(maxLength);
			}
		}

		return builder;
	}

	private boolean isParameterLongTextField(final IntegrityWorkItem workItem) {

		// Missing values become empty strings so the comparisons below cannot throw. For example,
		// a longtext field named "Notes" with display name "Test Parameters" matches through
		// contains, while "parameter list" does not, because the check is case-sensitive.
		final String displayName = Strings.nullToEmpty(workItem.getDisplayName());
		final String name = Strings.nullToEmpty(workItem.getName());
		final String type = Strings.nullToEmpty(workItem.getType());

		return type.equals("longtext")
				&& (name.equals("Parameters") || name.equals("Parameter Values") || displayName.contains("Parameter"));
	}

	@Override
	protected boolean supportsModificationOfReadOnlyPropertyForQueryLanguage() {
		return true;
	}

	@Override
	protected boolean supportsModificationOfRequiredPropertyForQueryLanguage() {
		return true;
	}
}
