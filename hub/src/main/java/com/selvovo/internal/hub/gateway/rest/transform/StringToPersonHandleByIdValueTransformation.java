/*
 * Turns a user id string into a logical PersonHandle without looking the user up. The id is
 * carried as it is, for the receiving side to interpret.
 */
package com.selvovo.internal.hub.gateway.rest.transform;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.LogicalPersonHandleBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * Transforms the id of a user into a Person as a PersonHandle
 * 
 */
@Component
public class StringToPersonHandleByIdValueTransformation extends ValueTransformation<String, PersonHandle> {

    public StringToPersonHandleByIdValueTransformation() {
        super("string-to-person-by-id", "String to Person (ID)", ValueType.create(String.class),
                ValueType.create(PersonHandle.class));
    }

    @Override
    public @Nullable
    PersonHandle transform(ValueTransformationContext context, @Nullable String value) throws ValidationException {
        // Null and "" both give null rather than a handle with an empty id.
        if (Strings.isNullOrEmpty(value)) {
            return null;
        }

        // Lookup not supported, return something that will be interpreted at the other end
        String userId = Preconditions.checkNotNull(value);
        // The id doubles as the display name, so "u42" gives a handle with id "u42" and display
        // name "u42".
        return LogicalPersonHandleBuilder.newBuilder(userId).displayName(userId).create();
    }

    @Override
    public ValueTransformationBuilder<?, String, PersonHandle> copy() {
        // Copies are made through a builder seeded with this instance.
        return ValueTransformationBuilder.of(this);
    }
}
