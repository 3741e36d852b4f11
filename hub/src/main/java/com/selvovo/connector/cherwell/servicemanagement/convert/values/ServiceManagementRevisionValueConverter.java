package com.selvovo.connector.cherwell.servicemanagement.convert.values;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.Revision;

import java.util.Date;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converts field values from {@link String} to {@link Revision} by converting the String to a {@link Date} and then to
 * a Revision.
 */
public class ServiceManagementRevisionValueConverter implements ToEntityValueConverter<String, Revision> {
	@Inject
	private ServiceManagementDateValueConverter dateConverter;

	@Override
	@Nullable
	public Revision toEntityValue(Entity entity, Field<Revision> field, String value) {
		// Fails with NullPointerException when the date is empty or unparseable, since a revision
		// needs a time.
		return Revision.timeBased(Preconditions.checkNotNull(dateConverter.convertDateToEntity(field, value)));
	}

}
