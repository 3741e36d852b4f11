/*
 * Turns collection partitions plus requested artifact types into concrete artifact schema scopes
 * for one repository. Each partition's scope is crossed with every requested type, which is
 * matched by label against the type options that partition lists. Each resulting scope is then
 * expanded over every option of the type's dependent fields, stopping at the first project field.
 * Duplicate scopes produced by different partitions are removed before the list is returned.
 */
package com.selvovo.internal.hub.collection.artifacts.search;

import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.artifacts.schema.CollectionPartitionSchemaService;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.stereotype.Component;

import lombok.AllArgsConstructor;

@Component
@AllArgsConstructor
public class CollectionPartitionAndTypesToArtifactSchemaScopeConverter {
	private final CollectionPartitionSchemaService collectionPartitionSchemaService;
	private final ArtifactServiceLocator artifactServiceLocator;

	public List<ArtifactSchemaScope> toArtifactSchemaScopes(final ArtifactRepositoryHandle repositoryHandle,
			final List<CollectionPartition> collectionPartitions, final List<ValueWithLabel> artifactTypes) {
		// Resolved once and shared by every option lookup below.
		final ArtifactService artifactService = artifactServiceLocator.getArtifactService(repositoryHandle);

		// Example: two partitions and three types give six type-set scopes before dependent-field
		// expansion; distinct relies on ArtifactSchemaScope equality to merge identical ones.
		return collectionPartitions.stream()
				.map(collectionPartitionSchemaService::getArtifactSchemaScope)
				.flatMap(schemaScope -> crossProduct(schemaScope, artifactTypes, artifactService))
				.distinct()
				.collect(Collectors.toList());
	}

	private Stream<ArtifactSchemaScope> crossProduct(final ArtifactSchemaScope schemaScope,
			final List<ValueWithLabel> artifactTypes, final ArtifactService artifactService) {
		// The TYPE field of this partition's schema, whose options are searched by label and which
		// is set on each copied scope.
		final Field<ValueWithLabel> typeField = schemaScope.getSchema()
				.getFieldChecked(StandardFields.TYPE, ValueWithLabel.class);

		return artifactTypes.stream()
				.map(type -> toTypeOptionWithSameLabelInPartition(type, typeField, schemaScope, artifactService))
				.map(type -> schemaScope.copy().setAttribute(typeField, type))
				.flatMap(toScopesWithAllOptionsForSubtypeFields(typeField, artifactService));
	}

	private ValueWithLabel toTypeOptionWithSameLabelInPartition(final ValueWithLabel type,
			final Field<ValueWithLabel> typeField, final ArtifactSchemaScope schemaScope,
			final ArtifactService artifactService) {
		// Matching by label maps a requested type onto whichever option this partition lists under
		// the same label.
		return artifactService.listOptions(schemaScope, typeField).getUniqueValueByLabelChecked(type.getLabel());
	}

	private ArtifactSchemaScopeExploder toScopesWithAllOptionsForSubtypeFields(final Field<ValueWithLabel> typeField,
			final ArtifactService artifactService) {
		return scope -> {
			Stream<ArtifactSchemaScope> scopes = Stream.of(scope);
			// Fields are visited in the order findDependentFields returns them; the loop ends at
			// the first project field, so that field and any after it are left unexpanded.
			for (final Field<?> dependentField : scope.getSchema().findDependentFields(typeField)) {
				if (isProjectField(dependentField)) {
					break;
				} else {
					// Options are listed per scope, so a later field sees the values set for
					// earlier ones; with 2 options for the first field and 3 for the second, one
					// scope becomes 6.
					scopes = scopes.flatMap(toScopesWithAllOptionsForField(dependentField, artifactService));
				}
			}
			return scopes;
		};

	}

	private boolean isProjectField(final Field<?> field) {
		return FieldPredicates.standardField(StandardFields.PROJECT).test(field);
	}

	private ArtifactSchemaScopeExploder toScopesWithAllOptionsForField(final Field<?> field,
			final ArtifactService artifactService) {
		// A field with no options yields no scopes, which drops that branch from the result.
		return schemaScope -> artifactService.listOptions(schemaScope, field)
				.stream()
				.map(option -> schemaScope.copy().setAttribute((Field<Object>) field, option));
	}

	/**
	 * Named form of a function from one scope to a stream of derived scopes, used as a flatMap
	 * argument.
	 */
	private interface ArtifactSchemaScopeExploder
			extends Function<ArtifactSchemaScope, Stream<ArtifactSchemaScope>> {
	}
}
