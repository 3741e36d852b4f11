/*
 * Converts between a ServiceNow user string and a person handle in both directions, using the
 * inherited person lookup helpers. On read, the glide.maint system user, and any user whose lookup
 * throws, become handles whose id and display name both equal the string.
 */
package com.selvovo.connector.servicenow.servicedesk.convert.values;

import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

class StringToPersonHandleConverter extends ServiceDeskPersonHandleConverter implements
		ToEntityValueConverter<String, PersonHandle>, ToModelValueConverter<PersonHandle, String> {

	@Inject
	private PersonHandleBuilder builder;

	@Inject
	public StringToPersonHandleConverter(ArtifactService artifactService) {
		super(artifactService);
	}

	@Override
	@Nullable
	public PersonHandle toEntityValue(Entity entity, Field<PersonHandle> field, String value) {
		// The lookup key is the person ID when the field has the stored-as-string property,
		// otherwise the person's sys_id.
		return toPersonHandle(field, value, builder);
	}

	@Override
	@Nullable
	public String toModelValue(Entity entity, Field<PersonHandle> field, PersonHandle value) {
		// Looks the person up again by ID and returns the ID from the retrieved handle, not the
		// one on the given handle.
		return toValidPersonUserId(value);
	}
}
