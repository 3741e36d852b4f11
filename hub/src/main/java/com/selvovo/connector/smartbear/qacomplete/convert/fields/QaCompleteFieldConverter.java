/*
 * Picks a schema converter for a QAComplete field definition and builds the resulting field. Both
 * isSupported and convert run the same ordered search over one static array of converter
 * instances, and the first whose canConvert accepts the field wins. Subclasses supply the match
 * test and a type-specific builder, and may override how the identity is derived. createField then
 * sets the identity and label on that builder and creates the field.
 */
package com.selvovo.connector.smartbear.qacomplete.convert.fields;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteField;

import java.text.MessageFormat;

import org.eclipse.jdt.annotation.Nullable;

public abstract class QaCompleteFieldConverter {

	/**
	 * Order matters: if two converters accepted the same field, only the earlier one in this array
	 * would ever be used.
	 */
	private static final QaCompleteFieldConverter[] CONVERTERS = { new QaCompleteStringFieldConverter(),
			new QaCompleteRichTextFieldConverter(), new QaCompleteBooleanFieldConverter(),
			new QaCompleteSingleSelectFieldConverter(), new QaCompleteMultiSelectFieldConverter(),
			new QaCompleteDateFieldConverter(), new QaCompleteNumericFieldConverter(),
			new QaCompleteCustomPersonFieldConverter() };

	/**
	 * Single-select combo boxes with these names are rejected by the single-select converter.
	 */
	protected static final ImmutableList<String> STANDARD_READ_ONLY_PERSON_NAME_FIELDS = ImmutableList.of("UserName",
		"ClosedByName", "ResolvedByName", "OpenedByName", "OwnerName", "AssignedToName", "LastRunByName");

	protected static final String FIELD_TYPE_SINGLE_SELECT = "ComboBox";

	protected static final String FIELD_TYPE_SQL_SINGLE_SELECT = "ComboBoxSQLLookUp";
	
	public static boolean isSupported(@Nullable QaCompleteField field) {
		// A null field counts as unsupported rather than causing an exception.
		if (field == null) {
			return false;
		}
		return getConverter(field) != null;
	}

	public static @Nullable
	Field<?> convert(QaCompleteField field, RepositoryState repositoryState, String artifactType) {
		QaCompleteFieldConverter typeToConvert = getConverter(field);
		if (typeToConvert == null) {
			// Doubled single quotes are MessageFormat's escape, so the message shows the name and
			// type inside literal quotes.
			throw new ConnectorException(MessageFormat.format(
					"Attribute ''{0}'' of type ''{1}'' is not supported", field.getName(), field.getFieldType()));
		}
		return typeToConvert.createField(field, repositoryState, artifactType);
	}

	private static @Nullable
	QaCompleteFieldConverter getConverter(QaCompleteField field) {
		for (QaCompleteFieldConverter converter : CONVERTERS) {
			if (converter.canConvert(field)) {
				return converter;
			}
		}
		return null;
	}

	private Field<?> createField(QaCompleteField field, RepositoryState repositoryState, String artifactTypeId) {
		String label = field.getCaption();
		// A null caption falls back to the identity, so for example a checkbox named "IsAutomated"
		// gets the label "Automated".
		if (label == null) {
			label = toIdentity(field, artifactTypeId);
		}

		FieldBuilder<?, ?> builder = createFieldBuilder(field, repositoryState, artifactTypeId);

		// toIdentity runs again here, so overrides must return the same result every time for the
		// same input.
		Field<?> fld = builder.identity(toIdentity(field, artifactTypeId)).label(label).create();
		return fld;
	}

	protected abstract boolean canConvert(QaCompleteField field);

	protected abstract FieldBuilder<?, ?> createFieldBuilder(QaCompleteField field, RepositoryState repositoryState,
			String artifactTypeId);

	/**
	 * By default the identity is the raw field name. The boolean and single-select converters
	 * override this.
	 */
	protected String toIdentity(QaCompleteField field, String artifactTypeId) {
		return field.getName();
	}

}
