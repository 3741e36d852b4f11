/*
 * Turns a resource into a person handle whose ID is the resource id. The id is converted and
 * written into the injected person handle builder, and the handle is then created. No other person
 * attribute is set here.
 */
package com.selvovo.connector.hp.ppm.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.connector.hp.ppm.model.soap.HpPpmSoapResource;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

class HpPpmSoapResourceToPersonHandleConverter implements ToEntityValueConverter<HpPpmSoapResource, PersonHandle> {

	@Inject
	private PersonHandleBuilder personHandleBuilder;

	@Inject
	private Conversions conversions;

	@Override
	@Nullable
	public PersonHandle toEntityValue(Entity entity, Field<PersonHandle> field, HpPpmSoapResource value) {
		// The conversion writes the ID into the injected builder, so create() on the next line
		// must follow it.
		conversions.forEntity(personHandleBuilder).convert(value.getResourceId()).applyTo(PersonFields.ID);
		return personHandleBuilder.create();
	}
}
