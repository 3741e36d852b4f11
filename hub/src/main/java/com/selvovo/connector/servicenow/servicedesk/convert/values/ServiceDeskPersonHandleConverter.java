package com.selvovo.connector.servicenow.servicedesk.convert.values;

import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.connector.servicenow.servicedesk.ServiceDeskConstants;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskPersonSchema;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Internal superclass for converting String userids into person handles
 */
class ServiceDeskPersonHandleConverter {

	private static final Logger LOGGER = LoggerFactory.getLogger(ServiceDeskPersonHandleConverter.class);
	private final ArtifactService artifactService;

	private static final String SYSTEM_USER_GLIDE_MAINT = "glide.maint";

	public ServiceDeskPersonHandleConverter(ArtifactService artifactService) {
		this.artifactService = artifactService;
	}

	/**
	 * The system user "glide.maint" is mapped directly without a lookup. Fields flagged as
	 * stored-as-string are looked up by ID, others by SYS_ID. Any runtime failure falls back to a
	 * handle whose id and display name are both the raw value.
	 */
	@SuppressWarnings("null")
	@Nullable
	protected PersonHandle toPersonHandle(Field<PersonHandle> field, String value, PersonHandleBuilder builder) {

		if (value.equals(SYSTEM_USER_GLIDE_MAINT)) {
			return builder.id(SYSTEM_USER_GLIDE_MAINT).displayName(SYSTEM_USER_GLIDE_MAINT).create();
		}
		try {
			if (isPersonFieldOfStringType(field)) {
				return getHandleByFieldValue(ServiceDeskPersonSchema.ID, value);
			} else {
				return getHandleByFieldValue(ServiceDeskPersonSchema.SYS_ID, value);
			}
		} catch (RuntimeException e) {
			LOGGER.debug("Unable to retrieve display name for user {}", value, e);
			// could not be retrieved - probably a user which is inactive and outside the scope of visible users - just
			// set the userId as both the id and displayName on the entity
			return builder.id(value).displayName(value).create();
		}
	}

	/**
	 * Looks the person up again by ID and returns the ID the service reports; a failed lookup is
	 * not caught here, so it reaches the caller.
	 */
	protected String toValidPersonUserId(PersonHandle personHandle) {

		// re-retrieve the person by id to obtain a valid user id
		String personId = personHandle.getAttributeChecked(PersonFields.ID);
		String validPersonUserId = getHandleByFieldValue(ServiceDeskPersonSchema.ID, personId).getAttributeChecked(
				PersonFields.ID);
		return validPersonUserId;
	}

	private <V> PersonHandle getHandleByFieldValue(Field<V> field, V value) {
		// Each lookup builds a new default search scope.
		PersonSearchScope scope = artifactService.newPersonSearchScopeBuilder().create();
		return artifactService.retrievePersonHandle(scope, field, value);
	}

	/**
	 * The field property decides whether the stored value is a user ID or a sys_id.
	 */
	private boolean isPersonFieldOfStringType(Field<?> field) {
		return field.hasProperty(ServiceDeskConstants.FIELD_PROPERTY_PERSON_STORED_AS_STRING);
	}

}
