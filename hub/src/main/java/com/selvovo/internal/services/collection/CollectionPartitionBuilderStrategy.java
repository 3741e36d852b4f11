/*
 * Builds artifact-side objects from collection partitions and lists field options for partitions
 * and partition builders, all through one artifact service resolved for a single repository
 * handle. A partition's values reach the service's objects by copying matching attributes onto a
 * freshly fetched schema scope, working copy, test step builder or search definition. The
 * collection search definition is the first search type marked COLLECTION whose schema holds a
 * field for every field template of the service's schema scope; it supplies the builder schema and
 * the first source of options. Options fall back from that search definition to the schema scope
 * and then to a new working copy, and the result is filtered per repository.
 */
package com.selvovo.internal.services.collection;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.testmanagement.TestStepBuilder;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionBuilder;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.internal.services.artifact.MatchingFieldPredicate;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import org.eclipse.jdt.annotation.Nullable;

/**
 * This handles the collection partition/builder's functionality for building an {@link ArtifactWorkingCopy}, as well as
 * listing options and finding the equivalent search definition for a collection partition.
 */
public class CollectionPartitionBuilderStrategy implements OptionsProvider {


    /**
     * Resolved once, in the constructor, from the locator for this strategy's repository handle;
     * every later call goes to this one service.
     */
    private final ArtifactService artifactService;

    private final ArtifactRepositoryHandle repositoryHandle;

    private final CollectionPartitionOptionsFilter optionsFilter;

    /**
     * Package-private, so instances come from the factory; each argument is null-checked and a
     * null one fails at construction with a NullPointerException.
     */
    CollectionPartitionBuilderStrategy(CollectionPartitionOptionsFilter optionsFilter,
            ArtifactServiceLocator artifactServiceLocator, ArtifactRepositoryHandle repositoryHandle) {
        this.optionsFilter = Preconditions.checkNotNull(optionsFilter);
        this.repositoryHandle = Preconditions.checkNotNull(repositoryHandle);
        // The locator is null-checked before it is used, and the handle passed to it is the one
        // already checked and stored above.
        this.artifactService = Preconditions.checkNotNull(artifactServiceLocator).getArtifactService(repositoryHandle);
    }

    /**
     * The builder schema comes from the collection search definition, so this throws
     * IllegalStateException when the connector has no matching search definition.
     */
    public CollectionPartitionBuilder newCollectionPartitionBuilder() {
        Schema schema = newCollectionPartitionBuilderSchema();

        return CollectionPartition.builder(schema, repositoryHandle);
    }

    /**
     * Each call fetches the scope from the service and then overwrites its matching, writable
     * fields with the partition's values; the scope that was changed is the one returned.
     */
    public ArtifactSchemaScope createArtifactSchemaScope(CollectionPartition collectionPartition) {
        ArtifactSchemaScope artifactSchemaScope = artifactService.getArtifactSchemaScope();
        copyAttributes(collectionPartition, artifactSchemaScope);
        return artifactSchemaScope;
    }

    /**
     * Values are copied twice: once into the scope the working copy is created from, then into the
     * working copy itself, so the copy's own fields also carry the partition's values.
     */
    public ArtifactWorkingCopy newArtifactWorkingCopy(CollectionPartition collectionPartition) {
        ArtifactSchemaScope artifactSchemaScope = createArtifactSchemaScope(collectionPartition);
        ArtifactWorkingCopy workingCopy = artifactService.newArtifactWorkingCopy(artifactSchemaScope);
        copyAttributes(collectionPartition, workingCopy);
        return workingCopy;
    }

    /**
     * Follows the same two-step copy as newArtifactWorkingCopy, with the service building a test
     * step builder from the prepared scope.
     */
    public TestStepBuilder newTestStepBuilder(CollectionPartition collectionPartition) {
        ArtifactSchemaScope artifactSchemaScope = createArtifactSchemaScope(collectionPartition);
        TestStepBuilder builder = artifactService.newTestStepBuilder(artifactSchemaScope);
        copyAttributes(collectionPartition, builder);
        return builder;
    }

    private Schema newCollectionPartitionBuilderSchema() {
        SearchDefinition searchDefinition = findCollectionSearchDefinition();
        return searchDefinition.getSchema();
    }

    /**
     * Returns null when no field in the list has the same type and also passes the matching
     * predicate; listOptionsFromSearchDefinition and listOptionsFromSchemaScope treat null as "try
     * the next source".
     */
    @Nullable
    <T> Field<T> getEquivalentField(List<Field<?>> fields, final Field<T> field) {
        return matchingFieldIterable(fields, field).firstField();
    }

    <T> Field<T> getEquivalentFieldChecked(List<Field<?>> fields, final Field<T> field) {
        return matchingFieldIterable(fields, field).firstFieldChecked();
    }
    
    /**
     * Candidates are first narrowed to fields whose value type equals the given field's type, then
     * to those accepted by a MatchingFieldPredicate created for that field; the list order decides
     * which match comes first.
     */
    private <T> FieldIterable<T> matchingFieldIterable(List<Field<?>> fields, final Field<T> field){
        return FieldIterable.from(fields).type(field.getType()).filter(MatchingFieldPredicate.factory().create(field));
    }

    /**
     * Return the {@link SearchDefinition} of type {@link StandardSearchType#COLLECTION} that matches the
     * {@link ArtifactSchemaScope}.
     * 
     * Collection searches are required to be compatible with the {@link ArtifactSchemaScope} in order to construct {@link CollectionPartition}s.
     * 
     * If there is not any such search definition, the connector was configured incorrectly and an
     * {@link IllegalStateException} is thrown.
     */
    SearchDefinition findCollectionSearchDefinition() {

        // The exception message names the connector's label and the COLLECTION search type.
        return getCollectionSearchDefinition().orElseThrow(() -> new IllegalStateException(MessageFormat.format("{0} connector does not provide any search definitions matching the schema scope with StandardSearchType {1}", 
                artifactService.getConnector().getLabel(), StandardSearchType.COLLECTION)));
    }
    
    /**
     * Nothing is cached: each call reads the schema scope and the search types from the service
     * again.
     */
    Optional<SearchDefinition> getCollectionSearchDefinition() {
        ArtifactSchemaScope schemaScope = artifactService.getArtifactSchemaScope();
        List<SearchType> searchTypes = artifactService.listSearchTypes();
        return getCollectionSearchDefinition(schemaScope, searchTypes, StandardSearchType.COLLECTION);
    }

    private Optional<SearchDefinition> getCollectionSearchDefinition(ArtifactSchemaScope schemaScope,
            List<SearchType> searchTypes, StandardSearchType standardSearchType) {
        // Only search types whose standard type equals the requested one are turned into search
        // definitions, and the first that fits the scope, in listSearchTypes order, wins. Because
        // equals is called on the constant, a search type with no standard type simply fails the
        // test.
        return searchTypes.stream()
                .filter(searchType -> standardSearchType.equals(searchType.getStandardSearchType()))
                .map(artifactService::getSearchDefinition).filter(searchDefinitionMatchesScope(schemaScope)).findFirst();
    }

    /**
     * A definition matches when every field of the scope schema has a template and the
     * definition's schema has that template. For example, scope fields with templates tA and tB
     * against a definition schema holding only tA gives false. An empty scope schema makes
     * allMatch true, so the first COLLECTION definition is taken.
     */
    private Predicate<SearchDefinition> searchDefinitionMatchesScope(ArtifactSchemaScope schemaScope) {
        return searchDefinition -> schemaScope.getSchema().getFields().stream()
                .map(this::getFieldTemplate)
                .allMatch(hasMatchingField(searchDefinition.getSchema()));
    }

    private Predicate<Optional<? extends FieldTemplate<?>>> hasMatchingField(Schema schema) {
        // A scope field with no template becomes an empty Optional and yields FALSE, so a single
        // such field keeps every definition from matching.
        return fieldTemplate -> fieldTemplate.map(schema::hasField).orElse(Boolean.FALSE);
    }

    private Optional<FieldTemplate<?>> getFieldTemplate(Field<?> field) {
        return Optional.ofNullable(field.getFieldTemplate());
    }

    /**
     * Any entity that is not a partition or partition builder fails with IllegalArgumentException.
     * Each source is tried only while the previous one found no equivalent field and returned
     * null.
     */
    @Override
    public Options listOptions(Entity collection, Field<?> field) {
        Preconditions.checkNotNull(collection);
        Preconditions.checkArgument(collection instanceof CollectionPartition
                || collection instanceof CollectionPartitionBuilder);
        Preconditions.checkNotNull(field);

        Options options = listOptionsFromSearchDefinition(collection, field);
        if (options == null) {
            options = listOptionsFromSchemaScope(collection, field);
        }
        if (options == null) {
            options = listOptionsFromWorkingCopy(collection, field);
        }
 
        // The filter receives the repository handle carried by the entity itself, not the handle
        // this strategy was created with.
        return optionsFilter.filter(getRepositoryHandle(collection), options);
    }

    /**
     * Repeats the type check so that the cast below can only be to one of the two accepted types.
     */
    private ArtifactRepositoryHandle getRepositoryHandle(Entity partitionOrPartitionBuilder){
        Preconditions.checkArgument(partitionOrPartitionBuilder instanceof CollectionPartition
                || partitionOrPartitionBuilder instanceof CollectionPartitionBuilder);
        if(partitionOrPartitionBuilder instanceof CollectionPartition){
            return CollectionPartition.class.cast(partitionOrPartitionBuilder).getRepositoryHandle();
        }
        return CollectionPartitionBuilder.class.cast(partitionOrPartitionBuilder).getRepositoryHandle();
    }
    
    @Nullable
    private Options listOptionsFromSearchDefinition(Entity collection, Field<?> field) {
        SearchDefinition searchDefinition = findCollectionSearchDefinition();
        // Only the field's dependencies are copied into the search definition, so options that
        // depend on other fields see the partition's current values; target fields that are
        // missing or read-only are skipped rather than causing a failure.
        EntityAttributeCopier.from(collection).withOptionsProvider(artifactService).to(searchDefinition)
                .sourceFields(field.dependencies()).skipMissingTargetFields().skipReadOnlyTargetFields().copy();

        // The lookup runs against the search definition's own schema, because options are listed
        // for that definition's field and not for the partition's.
        Field<?> equivalentField = getEquivalentField(searchDefinition.getSchema().getFields(), field);

        if (equivalentField != null) {
            return artifactService.listOptions(searchDefinition, equivalentField);
        }
        return null;
    }

    /**
     * List the options from the schema scope.
     */
    @Nullable
    private Options listOptionsFromSchemaScope(Entity collection, Field<?> field) {
        ArtifactSchemaScope schemaScope = artifactService.getArtifactSchemaScope();

        // Partition values are copied into the scope before the lookup so that the options listed
        // for the scope reflect them.
        copyAttributes(collection, schemaScope);
        Field<?> equivalentField = getEquivalentField(schemaScope.getSchema().getFields(), field);

        if (equivalentField != null) {
            return artifactService.listOptions(schemaScope, equivalentField);
        }

        return null;
    }

    /**
     * Obtain the options from a new working copy.
     */
    Options listOptionsFromWorkingCopy(Entity collection, Field<?> field) {
        // Each call builds a new scope and a new working copy; nothing is reused between calls.
        ArtifactSchemaScope schemaScope = artifactService.getArtifactSchemaScope();
        copyAttributes(collection, schemaScope);

        ArtifactWorkingCopy artifactWorkingCopy = artifactService.newArtifactWorkingCopy(schemaScope);
        // The equivalent field is looked up in the working copy's schema before the partition
        // values are copied in; the checked lookup is used because no further fallback follows.
        Field<?> equivalentField = getEquivalentFieldChecked(artifactWorkingCopy.getSchema().getFields(), field);
        copyAttributes(collection, artifactWorkingCopy);

        return artifactService.listOptions(artifactWorkingCopy, equivalentField);
    }

    /**
     * Public entry point that delegates to the package-private finder.
     */
    public SearchDefinition getEquivalentSearchDefinition(CollectionPartition collectionPartition) {
        return findEquivalentSearchDefinition(collectionPartition);
    }

    /**
     * Return a search definition equivalent to the passed collectionPartition. The returned SearchDefinition will be
     * filled in with the partition's field values.
     */
    SearchDefinition findEquivalentSearchDefinition(CollectionPartition collectionPartition) {
        // The definition returned by the service is filled in place with the partition's values
        // and handed back.
        SearchDefinition searchDefinition = findCollectionSearchDefinition();
        copyAttributes(collectionPartition, searchDefinition);
        return searchDefinition;
    }

    void copyAttributes(Entity source, MutableEntity target) {

        // Only fields accepted by MatchingFieldPredicate are copied, and target fields that are
        // missing or read-only are skipped, so a partition with extra or locked fields still
        // copies the rest; the artifact service is passed on as the options provider.
        EntityAttributeCopier.from(source).withOptionsProvider(artifactService).to(target)
                .matchingFieldsOnly(MatchingFieldPredicate.factory()).skipMissingTargetFields()
                .skipReadOnlyTargetFields().copy();

    }

}
