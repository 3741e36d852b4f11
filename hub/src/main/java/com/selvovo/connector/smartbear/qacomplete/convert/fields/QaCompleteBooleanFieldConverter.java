/*
 * Maps QAComplete "CheckBox" fields to boolean schema fields. Identities in a fixed list are made
 * read-only. The identity override drops a leading "Is" from the field name, and both the
 * read-only check and the base class's identity and label use that shortened form.
 */
package com.selvovo.connector.smartbear.qacomplete.convert.fields;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteField;

public class QaCompleteBooleanFieldConverter extends QaCompleteFieldConverter {

	private static final String FIELD_TYPE_CHECKBOX = "CheckBox";

	private static final ImmutableList<String> STANDARD_READ_ONLY_BOOLEAN_FIELD_IDS = ImmutableList.of("Tokenized",
			"Automated");

	@Override
	protected boolean canConvert(QaCompleteField field) {
		return field.getFieldType().equals(FIELD_TYPE_CHECKBOX);
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(QaCompleteField field, RepositoryState repositoryState,
			String artifactTypeId) {
		String identity = toIdentity(field, artifactTypeId);
		FieldBuilder<?, ?> builder = Fields.newBooleanField();
		// The test uses the shortened identity, not the raw name, so "IsAutomated" becomes
		// "Automated", matches the list and is made read-only.
		if (STANDARD_READ_ONLY_BOOLEAN_FIELD_IDS.contains(identity)) {
			return builder.readOnly();
		}
		return builder;
	}

	@Override
	protected String toIdentity(QaCompleteField field, String artifactTypeId) {
		String id = field.getName();
		// Only an exact, case-sensitive "Is" prefix is removed: "IsTokenized" becomes "Tokenized",
		// while "Issue" becomes "sue".
		if (id.startsWith("Is")) {
			return id.substring(2);
		} else {
			return id;
		}
	}

}
