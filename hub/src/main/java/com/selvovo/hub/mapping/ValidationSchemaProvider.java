/*
 * Base for supplying the schema used to validate a field and a text listing of all fields.
 * Subclasses can render field lists with formatFields.
 */
package com.selvovo.hub.mapping;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;

import java.util.List;
import java.util.stream.Collectors;

public abstract class ValidationSchemaProvider {
    public abstract Schema getApplicableSchema(FieldDescriptor<?> field);

    public abstract String getAllFieldsString();

    /**
     * Example: fields logging as a and b give ["a","b"], and an empty list gives [""].
     */
    protected String formatFields(List<Field<?>> fields) {
        return fields.stream().map(Field::logIdentity).collect(Collectors.joining("\",\"", "[\"", "\"]"));
    }
}
