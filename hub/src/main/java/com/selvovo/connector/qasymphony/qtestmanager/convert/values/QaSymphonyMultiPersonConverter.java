/*
 * Converts between a bracketed, comma-separated string of person IDs and a list of person handles.
 * The shared parsing and joining come from QaSymphonyMultiValueConverter, and this class supplies
 * how one ID becomes a handle and back.
 */
package com.selvovo.connector.qasymphony.qtestmanager.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;

import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

class QaSymphonyMultiPersonConverter extends QaSymphonyMultiValueConverter<PersonHandle> implements
		ToEntityValueConverter<String, List<PersonHandle>>, ToModelValueConverter<List<PersonHandle>, String> {

	@Inject
	private PersonHandleBuilder handleBuilder;

	@Override
	protected PersonHandle convertToTypeValue(Entity entity, Field<List<PersonHandle>> field, String value) {
		// Each parsed ID becomes a handle carrying that ID and the entity's project, built with
		// the injected builder.
		return QaSymphonyPersonHandleCreator.toPersonHandle(entity, value, handleBuilder);
	}

	@Override
	protected String convertToString(PersonHandle value) {
		return value.getAttributeChecked(PersonFields.ID);
	}

	@Override
	@Nullable
	public String toModelValue(Entity entity, Field<List<PersonHandle>> field, List<PersonHandle> value) {
		// Uses the inherited join, so a list of handles with IDs 7 and 9 becomes "[7,9]"; the
		// entity and field play no part in the output.
		return toModelValue(value);
	}

}
