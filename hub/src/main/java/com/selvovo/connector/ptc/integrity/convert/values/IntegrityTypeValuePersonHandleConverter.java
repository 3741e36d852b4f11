/*
 * Maps an Integrity value that refers to a work item to a single person handle whose id is that
 * item's id. It maps a handle back to its ID attribute. Null comes back when there is no work item
 * or the item has no id. Unlike the list converter, the value's string form is never consulted.
 */
package com.selvovo.connector.ptc.integrity.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.connector.ptc.integrity.model.IntegrityTypeValue;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class IntegrityTypeValuePersonHandleConverter
        implements
            ToEntityValueConverter<IntegrityTypeValue, PersonHandle>,
            ToModelValueConverter<PersonHandle, String> {

    @Inject
    private PersonHandleBuilder handleBuilder;

    @Override
    public @Nullable PersonHandle toEntityValue(Entity entity, Field<PersonHandle> field, IntegrityTypeValue value) {
        IntegrityWorkItem workItem = value.getWorkItem();
        if (workItem == null) {
            return null;
        }
        String personId = workItem.getId();
        if (personId == null) {
            return null;
        }
        return handleBuilder.id(personId).create();
    }

    @Override
    public @Nullable String toModelValue(Entity entity, Field<PersonHandle> field, PersonHandle value) {
        return value.getAttribute(PersonFields.ID);
    }
}
