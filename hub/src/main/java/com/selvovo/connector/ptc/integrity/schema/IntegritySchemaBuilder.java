/*
 * Builds the list of schema fields for an Integrity work item type from its metadata, in three
 * forms: artifact retrieval, transition and creation. Each public method starts from one shared
 * step. That step rejects types whose locking flag is missing or true, then builds the type field.
 * Next it reads the artifact type from the scope through that field and converts each field
 * metadata item with converters built from that context. Finally it drops null results and appends
 * the type field. The artifact schema then adds identity fields, while the transition and creation
 * schemas filter the shared list instead.
 */
package com.selvovo.connector.ptc.integrity.schema;

import static com.selvovo.artifacts.schema.FieldPredicates.fieldTemplate;
import static com.selvovo.artifacts.schema.FieldPredicates.not;
import static com.selvovo.artifacts.schema.FieldPredicates.ofType;
import static com.selvovo.artifacts.schema.FieldPredicates.or;
import static com.selvovo.artifacts.schema.FieldPredicates.required;
import static com.selvovo.connector.ptc.integrity.schema.IntegrityFieldNumericalIds.TYPE_FIELD_ID;
import static com.selvovo.connector.ptc.integrity.schema.IntegrityFieldProperties.LOCALIZED_FIELD_NAME_KEY;
import static com.selvovo.connector.ptc.integrity.schema.IntegritySchemaType.CREATION;
import static com.selvovo.connector.ptc.integrity.schema.IntegritySchemaType.QUERY_LANGUAGE_RETRIEVAL;
import static com.selvovo.connector.ptc.integrity.schema.IntegritySchemaType.STANDARD;
import static com.selvovo.connector.ptc.integrity.schema.IntegritySchemaType.TRANSITION;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ptc.integrity.convert.fields.IntegrityFieldConverters;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class IntegritySchemaBuilder {
    /**
     * Key read from the type metadata to learn whether documents of this type need locking; see
     * ensureNonLockingDocument.
     */
    private static final String LOCKING_REQUIRED_PROPERTY = "lockingRequired";

    private final ArtifactRepository repository;
    private final RepositoryStateProvider repositoryStateProvider;

    public IntegritySchemaBuilder(ArtifactRepository repository, RepositoryStateProvider repositoryStateProvider) {
        this.repository = repository;
        this.repositoryStateProvider = repositoryStateProvider;
    }

    /**
     * Only STANDARD and QUERY_LANGUAGE_RETRIEVAL pass the check; any other type, such as
     * TRANSITION, fails with IllegalArgumentException before any metadata is read.
     */
    public List<Field<?>> defineArtifactSchema(ArtifactSchemaScope scope, IntegritySchemaMetadata schemaMetadata,
            Set<String> requiredFieldIds, IntegritySchemaType schemaType) {
        Preconditions.checkArgument(Objects.equals(STANDARD, schemaType)
                || Objects.equals(QUERY_LANGUAGE_RETRIEVAL, schemaType), "Schema type is not allowed: %s", schemaType);
        List<Field<?>> fields = commonFieldsForArtifactAndCreationSchemas(scope, schemaMetadata, requiredFieldIds,
                schemaType);

        // ID, revision and formatted ID are added only here, after the converted fields and the
        // type field. Creation and transition schemas therefore never contain them.
        fields.add(IntegrityFields.ID);
        fields.add(IntegrityFields.REVISION);
        fields.add(IntegrityFields.FORMATTED_ID);

        return fields;
    }

    /**
     * The link and status filters run before the required-or-comments filter. For example, a
     * required artifact link is still dropped, an optional text field is dropped, and an optional
     * comments field is kept.
     */
    public List<Field<?>> defineTransitionSchema(ArtifactSchemaScope scope, IntegritySchemaMetadata schemaMetadata,
            Set<String> requiredFieldNames) {
        return commonFieldsForArtifactAndCreationSchemas(scope, schemaMetadata, requiredFieldNames, TRANSITION)
                .stream()
                .filter(not(ofType(ArtifactLink.class)))
                .filter(not(ofType(ContainerLink.class)))
                .filter(not(fieldTemplate(ArtifactFields.STATUS)))
                .filter(
                        or(required(),
                                fieldTemplate(ArtifactFields.COMMENTS))).collect(Collectors.toList());
    }

    /**
     * Unlike the transition schema, this keeps container links and optional fields; only artifact
     * links and the status field are removed.
     */
    public List<Field<?>> defineArtifactCreationSchema(ArtifactSchemaScope scope,
            IntegritySchemaMetadata schemaMetadata, Set<String> requiredFieldNames) {
        return commonFieldsForArtifactAndCreationSchemas(scope, schemaMetadata, requiredFieldNames, CREATION).stream()
                .filter(not(ofType(ArtifactLink.class)))
                .filter(not(fieldTemplate(ArtifactFields.STATUS)))
                .collect(Collectors.toList());
    }

    /**
     * The order of steps matters. The locking check comes first, so unsupported types fail before
     * any conversion. The type field must exist before the converters, because the context reads
     * the artifact type through it.
     */
    private List<Field<?>> commonFieldsForArtifactAndCreationSchemas(ArtifactSchemaScope scope,
            IntegritySchemaMetadata schemaMetadata, Set<String> requiredFieldNames, IntegritySchemaType schemaType) {
        ensureNonLockingDocument(schemaMetadata.getTypeInfo());

        Field<ValueWithLabel> typeField = getTypeField(schemaMetadata.getFieldMetadata());

        IntegrityFieldConverters converters = createFieldConverters(scope, schemaMetadata, schemaType,
                requiredFieldNames, typeField);

        // An item is left out when the converters return null for it, so the converters decide
        // which metadata becomes a schema field.
        List<Field<?>> fields = schemaMetadata.getFieldMetadata().stream()
                .map(converters::convert)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        fields.add(typeField);

        return fields;
    }

    /**
     * The first metadata item whose numerical id equals TYPE_FIELD_ID is used; if none exists, a
     * ConnectorException is thrown. A null name fails in checkNotNull. A null display name falls
     * back to the name, so name "Type" with no display name gives label "Type".
     */
    private Field<ValueWithLabel> getTypeField(List<IntegrityWorkItem> fieldMetadata) {
        Optional<IntegrityWorkItem> typeField = fieldMetadata.stream()
                .filter(field -> TYPE_FIELD_ID.equals(field.getNumericalId()))
                .findFirst();

        if (!typeField.isPresent()) {
            throw new ConnectorException("Unable to find the type field");
        }

        String name = Preconditions.checkNotNull(typeField.get().getName());
        String displayName = typeField.get().getDisplayName();

        return IntegrityFieldBuilders.type()
                .property(LOCALIZED_FIELD_NAME_KEY, name)
                .label(displayName == null ? name : displayName)
                .readOnly()
                .create();
    }

    /**
     * A missing flag is an error rather than being read as false, so only an explicit false lets
     * the type through.
     */
    @VisibleForTesting
    void ensureNonLockingDocument(IntegrityWorkItem typeInfo) {
        Boolean lockingRequired = typeInfo.getBooleanValue(LOCKING_REQUIRED_PROPERTY);
        if (lockingRequired == null) {
            throw new ConnectorException("Unable to determine document locking policy");
        }
        if (lockingRequired) {
            throw new ConnectorException("Locking documents are not supported");
        }
    }

    private IntegrityFieldConverters createFieldConverters(ArtifactSchemaScope scope,
            IntegritySchemaMetadata schemaMetadata, IntegritySchemaType schemaType, Set<String> requiredFieldNames,
            Field<ValueWithLabel> typeField) {
        IntegrityFieldCreationContext context = createContext(scope, schemaMetadata, schemaType, requiredFieldNames,
                typeField);
        return new IntegrityFieldConverters(context);
    }

    private IntegrityFieldCreationContext createContext(ArtifactSchemaScope scope,
            IntegritySchemaMetadata schemaMetadata, IntegritySchemaType schemaType, Set<String> requiredFieldNames,
            Field<ValueWithLabel> typeField) {
        // The artifact type is the scope's value for the freshly built type field. The repository
        // state is fetched once per schema build and handed to the context.
        ValueWithLabel artifactType = scope.getAttributeChecked(typeField);
        return new IntegrityFieldCreationContext(schemaMetadata, requiredFieldNames, artifactType, repository,
                schemaType, typeField, repositoryStateProvider.get());
    }
}
