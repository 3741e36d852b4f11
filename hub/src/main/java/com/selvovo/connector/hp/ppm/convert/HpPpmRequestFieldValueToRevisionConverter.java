/*
 * Derives a time-based revision from a request's last-update date field. A missing date, or any
 * token other than "REQ.LAST_UPDATE_DATE", throws an exception instead of returning null.
 */
package com.selvovo.connector.hp.ppm.convert;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.connector.hp.ppm.HpPpmDateConverter;
import com.selvovo.connector.hp.ppm.model.rest.RequestFieldValue;

import java.util.Date;
import java.util.Objects;

class HpPpmRequestFieldValueToRevisionConverter implements ToEntityValueConverter<RequestFieldValue, Revision> {

	@Override
	public Revision toEntityValue(Entity entity, Field<Revision> field, RequestFieldValue value) {
		// A null date text throws NullPointerException with this message.
		Preconditions.checkNotNull(value.getDateValue(),"Cannot convert to a Revision field if Date Value is null");
		// Any other field token throws IllegalStateException, so this converter must only be
		// mapped to the last-update field.
		Preconditions.checkState(Objects.equals(value.getToken(), "REQ.LAST_UPDATE_DATE"), "Revision Fields for Request objects must be based on REQ.LAST_UPDATE_DATE");
		// The date is parsed with the connector's local-format parser. This differs from the
		// generic parser used by the plain date converter.
		Date date = HpPpmDateConverter.convertToDateFromLocalFormat(Preconditions.checkNotNull(value.getDateValue()));
		return Revision.timeBased(Preconditions.checkNotNull(date));
	}

}
