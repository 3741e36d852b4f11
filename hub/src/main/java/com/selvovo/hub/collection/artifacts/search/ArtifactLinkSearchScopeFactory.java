/*
 * Builds a SearchScope covering the artifact types that a link field is allowed to point at. It
 * checks that the field holds ArtifactLink values and loads the schema scope of the collection's
 * exemplar partition, which must have both a project and a type field. It then reads the field's
 * target-attribute-value constraint, which must constrain on the type standard field, and resolves
 * the constraint's values to labeled options through the repository's ArtifactService. The
 * resolved types and all of the collection's partitions go to the converter, and the schema scopes
 * it returns become the search scope.
 */
package com.selvovo.hub.collection.artifacts.search;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.schema.constraint.ArtifactLinkFieldConstraints;
import com.selvovo.artifacts.schema.constraint.LinkRequiresAttributeValue;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.schema.CollectionPartitionSchemaService;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.internal.hub.collection.artifacts.search.CollectionPartitionAndTypesToArtifactSchemaScopeConverter;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class ArtifactLinkSearchScopeFactory {

    /**
     * Any failed check throws IllegalArgumentException through Guava's checkArgument before any
     * partition lookup happens. For example, a constraint listing two type ids gives two
     * artifactTypes entries, in the order the ids are configured.
     */
    public SearchScope getSearchScopeForArtifactLinkField(RepositoryCollection collection, Field<?> linkField) {
        Preconditions.checkArgument(FieldPredicates.ofType(ArtifactLink.class).accept(linkField),
                "Must provide an ArtifactLink field. Invalid field %s.", linkField);
        // Only the exemplar partition's schema is used to check the project and type fields and to
        // list type options; the other partitions are not checked here.
        ArtifactSchemaScope exemplarSchemaScope = getExemplarSchemaScope(collection);

        Preconditions.checkArgument(exemplarSchemaScope.getSchema().hasField(StandardFields.PROJECT),
                "The artifact schema scope must contain a project field. Schema scope schema: %s",
                exemplarSchemaScope.getSchema());
        Preconditions.checkArgument(exemplarSchemaScope.getSchema().hasField(StandardFields.TYPE),
                "The artifact schema scope must contain a type field. Schema scope schema: %s",
                exemplarSchemaScope.getSchema());

        // The constraint must be read before the options lookup, because its field template picks
        // the schema field whose options are listed.
        LinkRequiresAttributeValue constraintConfiguration = getConstraintConfiguration(linkField);
        List<ValueWithLabel> artifactTypes = getValuesSatisfyingLinkConstraint(collection, constraintConfiguration,
                exemplarSchemaScope);
        List<CollectionPartition> partitions = collectionPartitionService.findCollectionPartitions(collection);
        List<ArtifactSchemaScope> artifactSchemaScopes = converter.toArtifactSchemaScopes(
                collection.getRepositoryHandle(), partitions, artifactTypes);

        // inArtifactSchemaScopes rejects an empty list, so if the converter yields no schema
        // scopes, this call throws IllegalArgumentException.
        return SearchScope.inArtifactSchemaScopes(collection.getRepositoryHandle(), artifactSchemaScopes);
    }

    private ArtifactSchemaScope getExemplarSchemaScope(RepositoryCollection collection) {
        CollectionPartition exemplarPartition = collectionPartitionService.getExemplarCollectionPartition(collection);
        return collectionPartitionSchemaService.getArtifactSchemaScope(exemplarPartition);
    }

    private LinkRequiresAttributeValue getConstraintConfiguration(Field<?> linkField) {
        // A link field with no target-attribute-value constraint is rejected here; without this
        // check, the configuration lookup and the cast below would have nothing to read.
        Preconditions.checkArgument(
                linkField.getConstraints().hasConstraint(ArtifactLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE),
                "The link field must have a type constraint.");
        LinkRequiresAttributeValue constraintConfiguration = (LinkRequiresAttributeValue) linkField.getConstraints()
                .getConfiguration(ArtifactLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE);
        // A constraint on any field other than type, such as project, is rejected, because its
        // values are later treated as artifact types.
        Preconditions.checkArgument(
                StandardFields.TYPE.equals(constraintConfiguration.getFieldTemplate().getStandardField()),
                "Invalid field constraint. The provided field is constrained on %s, not type.",
                constraintConfiguration.getFieldTemplate());
        return constraintConfiguration;
    }

    /**
     * Lists the options of the constrained field in the exemplar schema scope; getFieldChecked
     * resolves the template against that schema. Each configured id is then mapped through
     * getValueById, keeping the configured order.
     */
    private List<ValueWithLabel> getValuesSatisfyingLinkConstraint(RepositoryCollection collection,
            LinkRequiresAttributeValue constraintConfiguration, ArtifactSchemaScope exemplarSchemaScope) {
        ArtifactService artifactService = artifactServiceLocator.getArtifactService(collection.getRepositoryHandle());
        Options options = artifactService.listOptions(exemplarSchemaScope,
                exemplarSchemaScope.getSchema().getFieldChecked(constraintConfiguration.getFieldTemplate()));
        return constraintConfiguration.getValues().stream().map(t -> options.getValueById(t))
                .collect(Collectors.toList());

    }

    /**
     * All four collaborators are set once by the constructor and never reassigned.
     */
    private final CollectionPartitionSchemaService collectionPartitionSchemaService;
    private final ArtifactServiceLocator artifactServiceLocator;
    private final CollectionPartitionService collectionPartitionService;
    private final CollectionPartitionAndTypesToArtifactSchemaScopeConverter converter;

    public ArtifactLinkSearchScopeFactory(CollectionPartitionSchemaService collectionPartitionSchemaService,
            ArtifactServiceLocator artifactServiceLocator, CollectionPartitionService collectionPartitionService,
            CollectionPartitionAndTypesToArtifactSchemaScopeConverter converter) {
        this.collectionPartitionSchemaService = collectionPartitionSchemaService;
        this.artifactServiceLocator = artifactServiceLocator;
        this.collectionPartitionService = collectionPartitionService;
        this.converter = converter;
    }

}
