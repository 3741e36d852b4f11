/*
 * Fills a person from an OData result. For each field the builder exposes, the value stored under
 * that field's identity goes through the entity conversion obtained for that builder and is
 * applied to the field. After every field is applied, the person is created from the builder.
 */
package com.selvovo.connector.microsoft.sharepoint.convert.values;

import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonBuilder;
import com.selvovo.connector.microsoft.sharepoint.model.OData;

public class SharePointPersonConversion {

    public Person convert(Conversions conversions, PersonBuilder builder, OData result) {

        ToEntityValueConversion conversion = conversions.forEntity(builder);
        FieldIterable.from(builder).forEach(
                field -> conversion.convert(result.get(field.getIdentity())).applyTo(field));
        return builder.create();
    }
}
