/*
 * Builds a time-based Revision from the date held by an Integrity value. It returns null when the
 * value has no date, and the string form is never parsed here.
 */
package com.selvovo.connector.ptc.integrity.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.connector.ptc.integrity.model.IntegrityTypeValue;

import java.util.Date;

import org.eclipse.jdt.annotation.Nullable;

public class IntegrityTypeValueRevisionConverter implements ToEntityValueConverter<IntegrityTypeValue, Revision> {

    @Override
    public @Nullable Revision toEntityValue(Entity entity, Field<Revision> field, IntegrityTypeValue value) {
        Date dateTime = value.getDateValue();
        return dateTime == null ? null : Revision.timeBased(dateTime);
    }
}
