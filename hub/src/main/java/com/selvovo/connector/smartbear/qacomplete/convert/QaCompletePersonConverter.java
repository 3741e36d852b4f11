/*
 * Converts between QA Complete user values and person handles. Reading treats "0" or blank text as
 * no person. A numeric id is built straight into a handle in the entity's project. Any other text
 * is looked up by full name within that project, and gives null when no person matches. Writing
 * returns the handle's QA Complete id, and accepts only a number or a value containing a comma and
 * a space.
 */
package com.selvovo.connector.smartbear.qacomplete.convert;

import com.google.common.primitives.Ints;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.PersonSearchScopeBuilder;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompletePersonHandleSchema;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompletePersonSchema;

import java.text.MessageFormat;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QaCompletePersonConverter implements ToEntityValueConverter<String, PersonHandle>,
		ToModelValueConverter<PersonHandle, String> {
	@Inject
	private ArtifactService service;
	@Inject
	private PersonHandleBuilder builder;

	private static final Logger LOGGER = LoggerFactory.getLogger(QaCompletePersonConverter.class);

	@Override
	public @Nullable
	PersonHandle toEntityValue(Entity entity, Field<PersonHandle> field, String userId) {
		// "0" is what the null-value strategy sends for an empty person, so it reads back as no
		// person.
		if ("0".equals(userId) || "".equals(userId.trim())) {
			return null;
		} else if (isNumberString(userId)) {
			builder.setAttribute(PersonFields.ID, userId);
			builder.setAttribute(ArtifactFields.PROJECT,
					entity.getAttributeChecked(ArtifactFields.PROJECT));
			return builder.create();
		} else {
			PersonSearchScopeBuilder scopeBuilder = service.newPersonSearchScopeBuilder();
			ValueWithLabel project = entity.getAttributeChecked(ArtifactFields.PROJECT);
			scopeBuilder.setAttribute(ArtifactFields.PROJECT, project);

			try {
				// Spaces around the text are trimmed before the full-name search.
				String candidateDisplayName = userId.trim();
				PersonHandle retrievedPersonHandle = service.retrievePersonHandle(scopeBuilder.create(),
						QaCompletePersonSchema.FULL_NAME, candidateDisplayName);
				return retrievedPersonHandle;
			} catch (PersonNotFoundException e) {
				// A name not found in the project is logged at debug level and read as no person,
				// instead of failing the conversion.
				LOGGER.debug(MessageFormat.format("User {0} is not in project {1}", userId, project.getId()), e);
				return null;
			}
		}
	}

	@Override
	public @Nullable
	String toModelValue(Entity entity, Field<PersonHandle> field, PersonHandle value) {
		return validatePersonIdFormat(value.getAttributeChecked(QaCompletePersonHandleSchema.ID));
	}

	private String validatePersonIdFormat(@Nullable String personId) {
		// Example: "17" and "Doe, Jane" pass, while "jdoe", "" and null throw.
		if (personId == null || !(isNumberString(personId) || personId.contains(", "))) {
			throw new ConnectorException(
					MessageFormat.format("User ID should be a number or a display name but was ''{0}''", personId));
		}
		return personId;
	}

	private boolean isNumberString(String id) {
		// Ints.tryParse gives null for non-integer text and for numbers beyond int range, so a
		// very long digit string is treated as a name.
		return Ints.tryParse(id) != null;
	}

}
