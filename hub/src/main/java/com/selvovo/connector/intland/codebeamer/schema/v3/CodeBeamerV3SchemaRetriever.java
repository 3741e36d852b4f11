/*
 * Builds the list of schema fields for one codeBeamer tracker. It fetches the tracker's field
 * definitions over REST and keeps the supported ones, plus table columns when the table mapping
 * system property is on. Each kept field is converted into a ManagedFields builder, then project
 * and tracker scope fields are added and the managed fields are materialized. Extra fields chosen
 * by the schema type are appended to that list: association link fields and fixed artifact fields
 * for the two artifact schemas, or a transition comment field for the transition schema.
 * Association types and the tracker type's document-view flag are fetched through the same
 * RestClient.
 */
package com.selvovo.connector.intland.codebeamer.schema.v3;

import static com.selvovo.connector.intland.codebeamer.schema.CodeBeamerFieldBuilders.createAbsolutePositionFieldBuilder;
import static com.selvovo.connector.intland.codebeamer.schema.CodeBeamerFieldBuilders.createChildrenFieldBuilder;
import static com.selvovo.connector.intland.codebeamer.schema.CodeBeamerFieldBuilders.createParentFieldBuilder;
import static com.selvovo.connector.intland.codebeamer.schema.CodeBeamerFieldBuilders.createPredecessorFieldBuilder;
import static com.selvovo.connector.intland.codebeamer.schema.CodeBeamerFieldBuilders.createSuccessorFieldBuilder;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableList.Builder;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.schema.ArtifactLinkCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.spi.schema.WebLinksFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.intland.codebeamer.convert.fields.v3.CodeBeamerV3FieldConverter;
import com.selvovo.connector.intland.codebeamer.convert.fields.v3.CodeBeamerV3FieldPropertyKeys;
import com.selvovo.connector.intland.codebeamer.crud.CodeBeamerAssociationSchemaRetriever;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3AssociationType;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3TrackerField;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3TrackerTypePropertiesResponse;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerFieldBuilders;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerFields;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CodeBeamerV3SchemaRetriever {

    /**
     * Selects which extra fields retrieveFields appends; CREATION_SCHEMA gets none of them, and
     * only ARTIFACT_SCHEMA_V1_COMPAT keeps external association links writable.
     */
    public enum CodeBeamerV3SchemaType {
        /**
         * Artifact schema that when materialized must produce the same field api names as V1 compat.
         */
        ARTIFACT_SCHEMA_V1_COMPAT,

        /**
         * Desired artifact schema.
         */
        ARTIFACT_SCHEMA,

        /**
         * The subset of a 'transition schema' usable during artifact creation.
         */
        CREATION_SCHEMA,

        /**
         * A schema that defines fields usable during a transition
         */
        TRANSITION_SCHEMA,
    }

    /**
     * Used for every request in this class and handed to the field converter.
     */
    private final RestClient restClient;

    public CodeBeamerV3SchemaRetriever(RestClient restClient) {
        this.restClient = restClient;
    }

    /**
     * Converted fields and scope fields must be in managedFields before create(), because the
     * tracker's dependency on the project field is registered there. The schema-specific fields
     * are appended to the created list afterwards and so never pass through ManagedFields. Each
     * call issues fresh REST requests; nothing is cached between calls.
     */
    public List<Field<?>> retrieveFields(ArtifactSchemaScope scope, CodeBeamerV3SchemaType schemaType,
            RepositoryStateProvider repositoryStateProvider) {
        ManagedFields managedFields = ManagedFields.instance();
        Set<CodeBeamerV3TrackerField> retrievedFields = fetchFields();
        convertFields(managedFields, retrievedFields, schemaType, repositoryStateProvider);
        addScopeFields(managedFields);
        List<Field<?>> fields = managedFields.create();
        addSchemaSpecificFields(schemaType, scope, fields);
        return fields;
    }

    private Set<CodeBeamerV3TrackerField> fetchFields() {
        CodeBeamerV3TrackerField[] fields = restClient.doGet("/trackers/{#$tracker}/schema",
                CodeBeamerV3TrackerField[].class);
        return filterFields(fields);
    }

    private Set<CodeBeamerV3TrackerField> filterFields(CodeBeamerV3TrackerField[] fields) {
        Set<CodeBeamerV3TrackerField> filteredTrackerFields = Arrays.stream(fields)
                .filter(new CodeBeamerV3SupportedFieldPredicate())
                .collect(Collectors.toSet());
        // Table fields themselves never pass the predicate, since TABLE is not a supported type,
        // so with mapping enabled only their supported columns reach the converter, alongside the
        // top-level fields.
        if (CodeBeamerV3TableMapping.isTableMappingEnabled()) {
            filteredTrackerFields.addAll(getTableColumnsFields(fields));
        }
        return filteredTrackerFields;
    }

    private Set<CodeBeamerV3TrackerField> getTableColumnsFields(CodeBeamerV3TrackerField[] fields) {
        return Arrays.stream(fields)
                .filter(field -> CodeBeamerV3SupportedFieldTypes.TABLE.equals(field.getType()))
                .flatMap(setTableIdForColumn())
                .filter(new CodeBeamerV3SupportedFieldPredicate())
                .collect(Collectors.toSet());
    }

    /**
     * Flattens a table field into its columns, tagging each column with the id of its table.
     */
    private static Function<CodeBeamerV3TrackerField, Stream<? extends CodeBeamerV3TrackerField>> setTableIdForColumn() {
        // A table whose getTableColumns() is null contributes nothing; otherwise each column
        // object is modified in place with the table's id before the predicate runs, so even
        // rejected columns carry that id.
        return table -> Optional.ofNullable(table.getTableColumns())
                .map(columns -> {
                    columns.forEach(column -> column.setTableId(table.getId()));
                    return columns.stream();
                })
                .orElse(Stream.empty());
    }

    private void convertFields(ManagedFields managedFields, Set<CodeBeamerV3TrackerField> retrievedFields,
            CodeBeamerV3SchemaType schemaType, RepositoryStateProvider repositoryStateProvider) {
        // One converter handles every field; the set is unordered, so the order of conversion is
        // not fixed.
        CodeBeamerV3FieldConverter converter = new CodeBeamerV3FieldConverter(restClient, schemaType,
                repositoryStateProvider);
        for (CodeBeamerV3TrackerField field : retrievedFields) {
            converter.convert(field, managedFields);
        }
    }

    private void addScopeFields(ManagedFields managedFields) {
        // Project is read-only; the tracker field is read-only and required and is registered as
        // depending on PROJECT.
        managedFields.newFromExisting((FieldBuilder) CodeBeamerFieldBuilders.createProjectBuilder().readOnly());
        ValueWithLabelFieldBuilder typeBuilder = managedFields
                .newFromExisting((CodeBeamerFieldBuilders.createTrackerBuilder().readOnly())
                        .required());
        managedFields.addDependency(typeBuilder, ArtifactFields.PROJECT);
    }

    private void addSchemaSpecificFields(CodeBeamerV3SchemaType schemaType, ArtifactSchemaScope scope,
            List<Field<?>> fields) {
        if (isArtifactRetrievalSchema(schemaType)) {
            fields.addAll(getAssociationFields(schemaType));
            fields.addAll(getArtifactSchemaFields(scope));
        }
        if (schemaType.equals(CodeBeamerV3SchemaType.TRANSITION_SCHEMA)) {
            fields.add(CodeBeamerFieldBuilders.createTransitionCommentContentFieldBuilder().create());
        }
    }

    private boolean isArtifactRetrievalSchema(CodeBeamerV3SchemaType schemaType) {
        return schemaType.equals(CodeBeamerV3SchemaType.ARTIFACT_SCHEMA) || schemaType
                .equals(CodeBeamerV3SchemaType.ARTIFACT_SCHEMA_V1_COMPAT);
    }

    /**
     * Emits two fields per association type, both tagged with the type id: a web-link field
     * identified "/association/type/<id>-external" and an artifact-link collection identified
     * "/association/type/<id>". For id 7 named "parent", these are "/association/type/7-external"
     * labelled "superordinate (external)" and "/association/type/7" labelled "superordinate".
     */
    private List<Field<?>> getAssociationFields(CodeBeamerV3SchemaType schemaType) {
        List<Field<?>> associationFields = new ArrayList<>();
        Set<CodeBeamerV3AssociationType> associationTypes = fetchAssociationTypes();

        for (CodeBeamerV3AssociationType associationType : associationTypes) {
            String associationTypeUri = "/association/type/" + associationType.getId();
            WebLinksFieldBuilder webLinkBuilder = getWebLinksBuilder(schemaType, associationType, associationTypeUri);
            ArtifactLinkCollectionFieldBuilder artifactLinkBuilder = Fields
                    .newMultiValueArtifactLinkField()
                    .identity(associationTypeUri)
                    .property(CodeBeamerV3FieldPropertyKeys.KEY_ASSOCIATION_TYPE_ID, associationType.getId());
            String associationName = getAssociationName(associationType);
            // A null or blank name leaves both fields without a label.
            if (!associationName.trim().isEmpty()) {
                webLinkBuilder.label(associationName + " (external)");
                artifactLinkBuilder.label(associationName);
            }
            associationFields.add(webLinkBuilder.create());
            associationFields.add(artifactLinkBuilder.create());
        }
        return associationFields;
    }

    private WebLinksFieldBuilder getWebLinksBuilder(CodeBeamerV3SchemaType schemaType,
            CodeBeamerV3AssociationType associationType, String associationTypeUri) {
        String externalAssociationId = associationTypeUri + "-external";
        WebLinksFieldBuilder webLinkBuilder = Fields.newWebLinksField()
                .identity(externalAssociationId)
                .property(CodeBeamerV3FieldPropertyKeys.KEY_ASSOCIATION_TYPE_ID,
                        associationType.getId());
        // Only the V1-compatible schema gets the URI and link-type properties and stays writable;
        // ARTIFACT_SCHEMA makes external links read-only.
        if (schemaType.equals(CodeBeamerV3SchemaType.ARTIFACT_SCHEMA_V1_COMPAT)) {
            webLinkBuilder.property(CodeBeamerAssociationSchemaRetriever.KEY_ASSOCIATION_TYPE_URI, associationTypeUri)
                    .property(CodeBeamerAssociationSchemaRetriever.KEY_LINK_TYPE, "association-external");
        } else {
            webLinkBuilder.readOnly();
        }
        return webLinkBuilder;
    }

    /**
     * Renames "parent" and "child"; any other name passes through unchanged, with null becoming
     * "".
     */
    private String getAssociationName(CodeBeamerV3AssociationType associationType) {
        String associationName = associationType.getName();
        if ("parent".equals(associationName)) {
            return "superordinate";
        } else if ("child".equals(associationName)) {
            return "subordinate";
        } else {
            return Strings.nullToEmpty(associationName);
        }
    }

    private Set<CodeBeamerV3AssociationType> fetchAssociationTypes() {
        CodeBeamerV3AssociationType[] fields = restClient.doGet("/associations/types",
                CodeBeamerV3AssociationType[].class);
        // Duplicate types collapse into one entry; a null element in the response makes copyOf
        // throw.
        return ImmutableSet.copyOf(fields);
    }

    /**
     * Six fixed codeBeamer fields come first, followed by the hierarchy fields for the scope's
     * type.
     */
    private List<Field<?>> getArtifactSchemaFields(ArtifactSchemaScope scope) {
        Builder<Field<?>> builder = ImmutableList.<Field<?>> builder()
                .add(CodeBeamerFields.REVISION)
                .add(CodeBeamerFields.LOCATION)
                .add(CodeBeamerFields.ID_READ_ONLY)
                .add(CodeBeamerFields.DOWNSTREAM_REFERENCES)
                .add(CodeBeamerFields.COMMENTS)
                .add(CodeBeamerFields.ATTACHMENTS);

        addHierarchyFields(builder, scope);
        return builder.build();
    }

    private void addHierarchyFields(Builder<Field<?>> builder, ArtifactSchemaScope scope) {
        // Parent and children links are restricted to targets whose TYPE attribute has this same
        // id.
        String type = scope.getAttributeChecked(ArtifactFields.TYPE).getId();
        builder.add(createParentFieldBuilder()
                .requiresTargetAttributeValue(ArtifactFields.TYPE, type).create());
        builder.add(createChildrenFieldBuilder()
                .requiresTargetAttributeValue(ArtifactFields.TYPE, type).create());
        // Document-view trackers also get predecessor, successor and absolute position fields; the
        // position field carries no type restriction.
        if (isDocumentViewType(scope.getAttributeChecked(ArtifactFields.TYPE))) {
            builder.add(createPredecessorFieldBuilder()
                    .requiresTargetAttributeValue(ArtifactFields.TYPE, type).create());
            builder.add(createSuccessorFieldBuilder()
                    .requiresTargetAttributeValue(ArtifactFields.TYPE, type).create());
            builder.add(createAbsolutePositionFieldBuilder().create());
        }
    }

    /**
     * Without the "underlying-tracker-type-id" property the type is treated as not document-view
     * and no request is made; with it, each call issues one GET to read the tracker type's
     * document-view flag.
     */
    private boolean isDocumentViewType(ValueWithLabel type) {
        if (type.hasProperty("underlying-tracker-type-id")) {
            String trackerTypeId = type.getProperty("underlying-tracker-type-id");
            return restClient.doGet("trackers/types/" + trackerTypeId,
                    CodeBeamerV3TrackerTypePropertiesResponse.class)
                    .getIsDocumentViewSupported();
        }
        return false;
    }

}
