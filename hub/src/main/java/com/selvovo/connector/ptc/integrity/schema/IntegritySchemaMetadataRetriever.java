/*
 * Gathers the metadata needed to build a schema for one artifact type. It reads the type from the
 * scope and fetches that type's description through the SOAP client. From that description it
 * collects the field ids listed under visible and system-managed fields, then fetches metadata for
 * those ids. New retriever objects are created on each call, and both results are wrapped together
 * in IntegritySchemaMetadata.
 */
package com.selvovo.connector.ptc.integrity.schema;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ptc.integrity.crud.IntegrityTypeInfoRetriever;
import com.selvovo.connector.ptc.integrity.model.IntegrityField;
import com.selvovo.connector.ptc.integrity.model.IntegrityTypeValue;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;
import com.selvovo.connector.ptc.integrity.search.IntegrityFieldMetadataRetriever;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class IntegritySchemaMetadataRetriever {

    /**
     * Only entries with these two field names supply field ids; every other field on the type
     * description is ignored.
     */
    private final static Set<String> FIELD_TYPES_TO_CONVERT = ImmutableSet.of("visibleFields", "systemManagedFields");
    private final ArtifactRepository repository;
    private final SoapClient client;

    public IntegritySchemaMetadataRetriever(ArtifactRepository repository, SoapClient client) {
        this.repository = repository;
        this.client = client;
    }

    public IntegritySchemaMetadata retrieveMetadata(ArtifactSchemaScope scope) {
        ValueWithLabel artifactType = scope.getAttributeChecked(ArtifactFields.TYPE);
        IntegrityWorkItem typeInfo = new IntegrityTypeInfoRetriever().getTypeInfo(client, repository, artifactType);

        List<String> fieldNames = getFieldNamesToConvert(typeInfo);

        List<IntegrityWorkItem> fieldMetadata = new IntegrityFieldMetadataRetriever().fetchFieldMetadata(client,
                repository,
                fieldNames);

        return new IntegritySchemaMetadata(typeInfo, fieldMetadata);
    }

    /**
     * Entries with a null value are skipped. The id lists are concatenated in the order the type
     * lists its fields, with duplicates kept: visible [A, B] and system-managed [B, C] give [A, B,
     * B, C].
     */
    private List<String> getFieldNamesToConvert(IntegrityWorkItem typeMetadata) {
        return typeMetadata.getFields()
                .stream()
                .filter(field -> FIELD_TYPES_TO_CONVERT.contains(field.getFieldName()))
                .map(IntegrityField::getValue)
                .filter(Objects::nonNull)
                .map(IntegrityTypeValue::getItemIds)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }
}
