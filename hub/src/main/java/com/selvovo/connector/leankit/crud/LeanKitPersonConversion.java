/*
 * Builds a Person from a raw user map. For each field in the builder's schema, it looks up the map
 * entry keyed by that field's identity and converts it into the field. It then creates the person
 * from the builder.
 */
package com.selvovo.connector.leankit.crud;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonBuilder;

import java.util.List;
import java.util.Map;

public class LeanKitPersonConversion {
    private final Conversions conversions;

    public LeanKitPersonConversion(Conversions conversions) {
        this.conversions = conversions;
    }

    public Person convert(PersonBuilder personBuilder, Map<?, ?> user) {
        List<Field<?>> fields = personBuilder.getSchema().getFields();
        for (Field<?> field : fields) {
            conversions.forEntity(personBuilder).convert(user.get(field.getIdentity())).applyTo(field);
        }
        return personBuilder.create();
    }

}
