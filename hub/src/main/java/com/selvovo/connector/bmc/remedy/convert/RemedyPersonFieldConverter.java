/*
 * Maps Remedy person values to PersonHandle and back. Reading builds a handle whose ID is the raw
 * Remedy value, with no lookup. Writing resolves the handle through the service and sends the
 * display name when the field has a distinct login-id field, otherwise the person ID. In the
 * display-name case, RemedyArtifactConverter writes the login id separately through
 * toRemedyLoginIdValue.
 */
package com.selvovo.connector.bmc.remedy.convert;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.connector.bmc.remedy.model.soap.RemedyField;
import com.selvovo.connector.bmc.remedy.schema.RemedyFieldProperties;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyPersonFieldConverter implements RemedyFieldValueConverter<PersonHandle> {

	private final ArtifactService service;

	public RemedyPersonFieldConverter(ArtifactService service) {
		this.service = service;
	}

	@Override
	@Nullable
	public PersonHandle toArtifactValue(@Nullable RemedyField remedyField) {
		if (remedyField == null || Strings.isNullOrEmpty(remedyField.getValue())) {
			return null;
		}
		// The value is already known to be non-empty here; checkNotNull only satisfies the
		// non-null analysis.
		String remedyValue = Preconditions.checkNotNull(remedyField.getValue());
		return convertIdToPersonHandle(remedyValue);
	}

	private PersonHandle convertIdToPersonHandle(String loginName) {
		PersonHandleBuilder builder = service.newPersonHandleBuilder();
		builder.setAttribute(PersonFields.ID, loginName);
		return builder.create();
	}

	@Override
	@Nullable
	public String toRemedyValue(Field<?> field, @Nullable PersonHandle personHandle) {
		if (personHandle == null) {
			return null;
		}
		// One service call per person value written.
		Person person = service.retrievePerson(personHandle);
		return RemedyFieldProperties.hasDistinctLoginIdField(field) ? person.getDisplayName()
				: person.getAttributeChecked(PersonFields.ID);
	}

	@Nullable
	public static String toRemedyLoginIdValue(@Nullable PersonHandle personHandle) {
		if (personHandle == null) {
			return null;
		}
		// A static method that reads the ID straight from the handle, without calling the service.
		return personHandle.getAttributeChecked(PersonFields.ID);
	}

}
