/*
 * Maps an Integrity value to a list of person handles and back. A value that holds a work item
 * with an id yields a one-element list for that id. Otherwise each string in the value's string
 * list becomes a handle with that string as its id. The reverse direction joins the handles' ID
 * attributes with commas, so handles with ids a and b become "a,b".
 */
package com.selvovo.connector.ptc.integrity.convert.values;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.connector.ptc.integrity.model.IntegrityTypeValue;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class IntegrityTypeValueListPersonHandleConverter
        implements
            ToEntityValueConverter<IntegrityTypeValue, List<PersonHandle>>,
            ToModelValueConverter<List<PersonHandle>, String> {

    @Inject
    private PersonHandleBuilder handleBuilder;

    @Override
    public @Nullable List<PersonHandle> toEntityValue(Entity entity, Field<List<PersonHandle>> field,
            IntegrityTypeValue value) {
        IntegrityWorkItem workItem = value.getWorkItem();
        // A work item without an id falls through to the string list instead of giving an empty
        // result.
        if (workItem != null && workItem.getId() != null) {
            // The id was just tested, but it is read a second time here; checkNotNull satisfies
            // the null analysis for that second read.
            return ImmutableList
                    .of(handleBuilder.newEmptyBuilder().id(Preconditions.checkNotNull(workItem.getId())).create());
        }
        return value.getStringValues() //
                .stream() //
                .map(val -> handleBuilder.newEmptyBuilder() //
                        .id(val) //
                        .create()) //
                .collect(Collectors.toList());
    }

    @Override
    public @Nullable String toModelValue(Entity entity, Field<List<PersonHandle>> field, List<PersonHandle> value) {
        // An empty list joins to an empty string, not null.
        return value.stream().map(
                v -> v.getAttribute(PersonFields.ID)) //
                .collect(Collectors.joining(","));
    }
}
