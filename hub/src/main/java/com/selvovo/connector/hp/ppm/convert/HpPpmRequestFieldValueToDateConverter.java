/*
 * Converts date fields of requests in both directions. Incoming date text is parsed with a default
 * dates parser. Outgoing dates are formatted by the connector's date converter into a new field
 * value, tagged with the field's identity as its token.
 */
package com.selvovo.connector.hp.ppm.convert;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.Dates;
import com.selvovo.connector.hp.ppm.HpPpmDateConverter;
import com.selvovo.connector.hp.ppm.model.rest.RequestFieldValue;

import java.util.Date;

import org.eclipse.jdt.annotation.Nullable;

public class HpPpmRequestFieldValueToDateConverter
		implements ToEntityValueConverter<RequestFieldValue, Date>, ToModelValueConverter<Date, RequestFieldValue> {

	@Override
	@Nullable
	public Date toEntityValue(Entity entity, Field<Date> field, @Nullable RequestFieldValue value) {
		if (value == null || value.getDateValue() == null) {
			return null;
		}

		// The checkNotNull only satisfies the null analysis, because the check above already rules
		// out a null date text.
		return Dates.newDatesBuilder().create().parse(Preconditions.checkNotNull(value.getDateValue()));
	}

	@Override
	public RequestFieldValue toModelValue(Entity entity, Field<Date> field, Date value) {
		// Outgoing dates use the connector's formatter, while incoming ones use the generic parser
		// above. The two formats must match for a value to survive the round trip.
		String date = HpPpmDateConverter.convertDateToString(value);
		RequestFieldValue fieldValue = new RequestFieldValue();
		// The token ties the new value to the field it is written for, and the field's identity is
		// used as that token.
		fieldValue.setToken(field.getIdentity());
		fieldValue.setDateValue(date);
		return fieldValue;
	}

}
