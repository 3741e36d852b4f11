/*
 * Converts whole schemas between the service model and the REST model, passing each field to
 * FieldModelConverter. toRestSchema keeps only the fields accepted by the predicate and converts
 * them in the schema's order, using the given OptionsStrategy for option lists. convertToService
 * turns every REST field back into a service field and builds a schema from them.
 */
package com.selvovo.services.rest.model.converters;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.services.rest.model.RestField;
import com.selvovo.services.rest.model.RestOption;
import com.selvovo.services.rest.model.RestSchema;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class SchemaModelConverter {

    private final FieldModelConverter fieldModelConverter;

    @Inject
    public SchemaModelConverter(FieldModelConverter fieldModelConverter) {
        // No null check is made here; a null converter would only fail at the first conversion.
        this.fieldModelConverter = fieldModelConverter;
    }

    public RestSchema toRestSchema(final Schema schema, OptionsStrategy optionsStrategy,
            Predicate<Field<?>> fieldPredicate) {
        checkNotNull(schema, "Must provide a schema");
        checkNotNull(optionsStrategy, "Must provide an optionsStrategy");
        checkNotNull(fieldPredicate, "Must provide a fieldPredicate");
        RestSchema restSchema = new RestSchema();
        // Filtering happens before conversion, so rejected fields never reach FieldModelConverter
        // and never trigger option lookups.
        restSchema.setFields(schema.getFields().stream().filter(fieldPredicate)
                .map(fieldToRestFieldFunction(schema, optionsStrategy)).collect(Collectors.toList()));
        return restSchema;
    }

    private Function<Field<?>, RestField> fieldToRestFieldFunction(final Schema schema,
            final OptionsStrategy optionsStrategy) {
        return new Function<Field<?>, RestField>() {
            @Override
            public RestField apply(@Nullable Field<?> input) {
                // The same schema and strategy are used for every field, so dependent-field checks
                // are made against the whole schema, including fields the predicate removed.
                return fieldModelConverter.toRestField(schema, optionsStrategy, checkNotNull(input));
            }
        };
    }

    public Schema convertToService(RestSchema schema) {
        // A null schema fails here with NullPointerException before any field is converted.
        List<Field<?>> fields = convertToServiceFields(checkNotNull(schema));
        return Schemas.schemaWithFields(fields);
    }

    private List<Field<?>> convertToServiceFields(RestSchema schema) {
        // A null field list is rejected, while an empty list yields a schema with no fields.
        return checkNotNull(schema.getFields()).stream().map(fieldModelConverter.toServiceFieldFunction())
                .collect(Collectors.toList());
    }

    public List<RestOption> listOptions(OptionsStrategy optionsStrategy, Field<?> field) {
        // Delegates directly to FieldModelConverter, so the cookie script field gets its own
        // options here as well.
        return fieldModelConverter.listOptions(optionsStrategy, field);
    }
}
