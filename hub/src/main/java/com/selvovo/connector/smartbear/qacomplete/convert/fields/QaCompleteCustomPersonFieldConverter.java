/*
 * Takes the two user combo-box field types, one for all users and one for project members, and
 * turns both into person handle fields with no extra constraints.
 */
package com.selvovo.connector.smartbear.qacomplete.convert.fields;

import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteField;

/**
 * Custom fields associated with users.
 */
public class QaCompleteCustomPersonFieldConverter extends QaCompleteFieldConverter {

	private static final String FIELD_TYPE_ALL_USERS = "ComboBoxUsersAll";
	private static final String FIELD_TYPE_PROJECT_USERS = "ComboBoxUsersProjMembers";

	@Override
	protected boolean canConvert(QaCompleteField field) {
		return field.getFieldType().equals(FIELD_TYPE_ALL_USERS)
				|| field.getFieldType().equals(FIELD_TYPE_PROJECT_USERS);
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(QaCompleteField field, RepositoryState repositoryState,
			String artifactTypeId) {
		// Neither the field definition nor the repository state is used here; identity and label
		// are added later by the base class's createField.
		return Fields.newPersonHandleField();
	}

}
