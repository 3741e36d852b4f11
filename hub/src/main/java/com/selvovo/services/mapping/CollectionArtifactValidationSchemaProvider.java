/*
 * Looks up validation schemas in a CollectionArtifact. A field is checked against the schema of
 * whichever artifact holds it, and the all-fields text is built from every schema in the
 * collection, in the order the collection returns them.
 */
package com.selvovo.services.mapping;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.collection.artifacts.CollectionArtifact;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.mapping.ValidationSchemaProvider;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

class CollectionArtifactValidationSchemaProvider extends ValidationSchemaProvider {

    private final CollectionArtifact collectionArtifact;

    public Schema getApplicableSchema(FieldDescriptor<?> fieldDescriptor) {
        return collectionArtifact.getSchemaWithField(fieldDescriptor);
    }

    public String getAllFieldsString() {
        // Fields are flattened schema by schema with no deduplication, so a field that appears in
        // two schemas is passed to formatFields twice.
        List<Field<?>> fields = collectionArtifact.getAllSchemas()
                .stream()
                .map(Schema::getFields)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
        return formatFields(fields);
    }

    CollectionArtifactValidationSchemaProvider(CollectionArtifact collectionArtifact) {
        this.collectionArtifact = collectionArtifact;
    }
}
