/*
 * Converts between person handles and the connector's numeric user ids. It parses the handle's ID
 * attribute as a long, and builds handles through QaSymphonyPersonHandleCreator with the injected
 * builder.
 */
package com.selvovo.connector.qasymphony.qtestmanager.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

class QaSymphonyLongPersonConverter implements ToEntityValueConverter<Long, PersonHandle>,
        ToModelValueConverter<PersonHandle, Long> {

    @Inject
    private PersonHandleBuilder handleBuilder;

    @Override
    @Nullable
    public Long toModelValue(Entity entity, Field<PersonHandle> field, PersonHandle value) {
        // An ID that is not a decimal number makes Long.parseLong throw NumberFormatException.
        return Long.parseLong(value.getAttributeChecked(PersonFields.ID));
    }

    @Override
    @Nullable
    public PersonHandle toEntityValue(Entity entity, Field<PersonHandle> field, Long value) {
        // The id is passed as text, so 15 becomes "15".
        return QaSymphonyPersonHandleCreator.toPersonHandle(entity, String.valueOf(value), handleBuilder);
    }

}
