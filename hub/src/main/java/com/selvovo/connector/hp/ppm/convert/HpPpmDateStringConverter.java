/*
 * Converts between strings and Date values through HpPpmDateConverter, choosing the format by
 * field. Comment creation dates are parsed in local format and all other strings in UTC format.
 * Scheduled start and finish dates are written in the repository's configured time zone, while
 * other dates use the default string form.
 */
package com.selvovo.connector.hp.ppm.convert;

import com.google.common.base.Objects;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.connector.hp.ppm.HpPpmDateConverter;
import com.selvovo.connector.hp.ppm.schema.HpPpmFields;
import com.selvovo.connector.hp.ppm.schema.HpPpmRepositorySchema;

import java.util.Date;
import java.util.TimeZone;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

class HpPpmDateStringConverter implements ToEntityValueConverter<String, Date>,
        ToModelValueConverter<Date, String> {

    @Inject
    private ArtifactRepository repository;

    @Override
    @Nullable
    public Date toEntityValue(Entity scope, Field<Date> field, String fieldValue) {
        // The field template is compared, not the field itself, so any field built from
        // CommentFields.CREATED is parsed in local format.
        if (Objects.equal(field.getFieldTemplate(), CommentFields.CREATED)) {
            return HpPpmDateConverter.convertToDateFromLocalFormat(fieldValue);
        }
        return HpPpmDateConverter.convertToDateFromUtcFormat(fieldValue);
    }

    @Override
    @Nullable
    public String toModelValue(Entity scope, Field<Date> field, Date fieldValue) {
        // Here the field itself is compared, so only these two scheduled fields get the repository
        // time zone.
        if (Objects.equal(field, HpPpmFields.SCHEDULED_FINISH) || Objects.equal(field, HpPpmFields.SCHEDULED_START)) {
            return HpPpmDateConverter.convertDateToString(fieldValue, getTimeZone());
        } else {
            return HpPpmDateConverter.convertDateToString(fieldValue);
        }
    }

    private TimeZone getTimeZone() {
        // The TIME_ZONE option's id is passed to TimeZone.getTimeZone, which returns GMT for an id
        // it does not recognise.
        String timeZoneId = repository.getAttributeChecked(HpPpmRepositorySchema.TIME_ZONE).getId();
        return TimeZone.getTimeZone(timeZoneId);
    }

}
