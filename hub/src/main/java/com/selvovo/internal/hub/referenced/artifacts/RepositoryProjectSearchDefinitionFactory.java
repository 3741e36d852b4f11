package com.selvovo.internal.hub.referenced.artifacts;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionFieldsService;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.search.CollectionPartitionSearchDefinitionFactory;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Factory to create the {@link SearchDefinition}s that could contain a user value for the given project
 */
@Component
public class RepositoryProjectSearchDefinitionFactory {

    /**
     * factory for search definitions
     */
    private final CollectionPartitionSearchDefinitionFactory collectionPartitionSearchDefinitionFactory;

    /**
     * service for collection partitions
     */
    private final CollectionPartitionService collectionPartitionService;

    /**
     * locator for {@link ArtifactService}s
     */
    private final ArtifactServiceLocator artifactServiceLocator;

    /**
     * Supplies the type fields of a search definition; only the required ones are used for
     * exploding.
     */
    private final CollectionPartitionFieldsService collectionPartitionFieldsService;

    /**
     * Spring injects all four collaborators; fields are final and set only here.
     */
    @Inject
    RepositoryProjectSearchDefinitionFactory(
            CollectionPartitionSearchDefinitionFactory collectionPartitionSearchDefinitionFactory,
            CollectionPartitionService collectionPartitionService,
            CollectionPartitionFieldsService collectionPartitionFieldsService,
            ArtifactServiceLocator artifactServiceLocator) {
        this.collectionPartitionSearchDefinitionFactory = collectionPartitionSearchDefinitionFactory;
        this.collectionPartitionService = collectionPartitionService;
        this.collectionPartitionFieldsService = collectionPartitionFieldsService;
        this.artifactServiceLocator = artifactServiceLocator;
    }

    /**
     * @param collection
     *            collection to search for user
     * @return {@link SearchDefinition}s which might contain the user in the collection
     */
    public List<SearchDefinition> createSearchDefinitions(RepositoryCollection collection) {
        // One artifact service serves every partition of the collection, so option lookups share
        // it.
        ArtifactService artifactService = artifactServiceLocator.getArtifactService(collection.getRepositoryHandle());
        // Each partition yields one base definition, which is then split into one definition per
        // combination of required type-field options.
        return collectionPartitionService.findCollectionPartitions(collection)
                .stream()
                .map(toPartitionSearchDefinition(collection))
                .flatMap(toSearchDefinitionsForAllTypes(artifactService))
                .collect(Collectors.toList());
    }

    /**
     * Transforms a partition to a search definition
     * 
     * @param collection
     *            Collection to find the user in
     * @return A function to tranform a partition to a search definition
     */
    private Function<? super CollectionPartition, ? extends SearchDefinition> toPartitionSearchDefinition(
            RepositoryCollection collection) {
        // Binds the collection so the stream mapper needs only the partition.
        return (partition) -> collectionPartitionSearchDefinitionFactory.createSearchDefinition(collection, partition);
    }

    /**
     * Creates a stream of search definitions, one per type. If the search definition does not contain the type field,
     * full search definition is returned.
     * 
     * @param artifactService
     *            The artifact service
     * @return A function to trasorm a search definition to a stream of search definitions for all types.
     */
    private Function<SearchDefinition, Stream<SearchDefinition>> toSearchDefinitionsForAllTypes(
            ArtifactService artifactService) {
        // Fields are read per definition because each partition's schema may differ.
        return (searchDefinition) -> {
            List<Field<ValueWithLabel>> typeFields = getTypeFields(searchDefinition);
            return getSearchDefinitionExploder(typeFields, artifactService).apply(Stream.of(searchDefinition));
        };
    }

    /**
     * Returns an empty list when the schema has no type field, which leaves the definition
     * unsplit.
     */
    private List<Field<ValueWithLabel>> getTypeFields(SearchDefinition searchDefinition) {
        if (searchDefinition.getSchema().hasField(StandardFields.TYPE)) {
            return collectionPartitionFieldsService.getTypeFields(searchDefinition).stream()
                    .filter(Field::isRequired)
                    .collect(Collectors.toList());
        }
        return ImmutableList.of();
    }

    /**
     * Returns a single function which results from composing the functions to explode the given fields
     * 
     * @param typeFields
     *            list of fields to explode
     * @param artifactService
     *            artifact service
     * @return single function which expodes the search definition by the given fields
     */
    private Function<Stream<SearchDefinition>, Stream<SearchDefinition>> getSearchDefinitionExploder(
            List<Field<ValueWithLabel>> typeFields, ArtifactService artifactService) {
        // Reversed before composing so the first field is applied first: compose(f2, f1) runs f1
        // then f2. With fields A and B, a definition with A options a1, a2 and B options b1, b2
        // becomes four definitions. With no fields, identity returns the definition unchanged.
        return Lists.reverse(typeFields)
                .stream()
                .map(toExplodeFunction(artifactService))
                .reduce(Function::compose)
                .orElse(Function.identity());
    }

    /**
     * Returns a function which explodes a stream of search definitions by the given field
     * 
     * @param artifactService
     *            connector to lookup {@link Options}
     * @return A function to use a field to explode a search definition.
     */
    private Function<? super Field<ValueWithLabel>, Function<Stream<SearchDefinition>, Stream<SearchDefinition>>> toExplodeFunction(
            ArtifactService artifactService) {
        // Options are listed per incoming definition, so the B options for a1 may differ from
        // those for a2.
        return field -> (searchDefinitions) -> searchDefinitions
                .flatMap(searchDefinition -> explodeSearchDefinition(searchDefinition, field, artifactService));
    }

    /**
     * Creates a stream of separate search definitions for each option for the provided field
     * 
     * @param searchDefinition
     *            search definition to explode
     * @param field
     *            provided field
     * @param artifactService
     *            connector to lookup the options
     * @return A stream of separate search definitions for each option for the provided field
     */
    private Stream<SearchDefinition> explodeSearchDefinition(SearchDefinition searchDefinition,
            Field<ValueWithLabel> field, ArtifactService artifactService) {
        // Options are listed against the partially filled definition, so earlier field choices can
        // narrow them.
        Options options = artifactService.listOptions(searchDefinition, field);
        // A required field with no options would drop the partition silently, so it fails instead
        // with IllegalArgumentException.
        Preconditions.checkArgument(!options.isEmpty(),
                "Failed to create search definitions. Unable to find options for field %s.", field.logIdentity());
        // Copies before setting so each option gets its own definition and the source stays
        // unchanged.
        return options.stream().map(option -> searchDefinition.copy().setAttribute(field, option));
    }
}
