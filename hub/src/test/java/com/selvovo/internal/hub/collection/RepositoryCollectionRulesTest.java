package com.selvovo.internal.hub.collection;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionBuilder;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.ConfigurationPersistenceService;
import com.selvovo.hub.exceptions.NotFoundException;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Collections of the hub: the repository collection service over the collection service and its configuration
 * persistence, and the rules of the repository collection builder.
 */
class RepositoryCollectionRulesTest {

	private static final ArtifactRepositoryHandle REPOSITORY = new ArtifactRepositoryHandle("kind", "repo-1");

	/**
	 * Unchecked because a generic type is mocked through its raw class.
	 */
	@SuppressWarnings("unchecked")
	private final ConfigurationPersistenceService<Collection> persistence = mock(ConfigurationPersistenceService.class);
	/**
	 * Must stay declared after the persistence mock. This initializer calls management(), which
	 * stubs with that field, and would stub null if the order were swapped.
	 */
	private final DefaultRepositoryCollectionService collections = new DefaultRepositoryCollectionService(
			new DefaultCollectionService(management()));

	@Test
	void onlyRepositoryCollectionsAreSeenAndTheOneHoldingAPartitionIsFound() {
		RepositoryCollection first = RepositoryCollection.builder(REPOSITORY).id("c1").name("First")
				.collectionPartitionIds(List.of("p1", "p2")).create();
		RepositoryCollection second = RepositoryCollection.builder(REPOSITORY).id("c2").name("Second")
				.collectionPartitionId("p3").create();
		Collection other = mock(Collection.class);
		// A collection that is not a repository collection is mixed in. Listing must drop it and
		// keep the order of the others.
		when(persistence.list()).thenReturn(List.of(other, first, second));
		// Every id resolves to that other collection, so retrieve has to report a non-repository
		// collection as not found.
		when(persistence.retrieve(any())).thenReturn(other);

		assertThat(collections.list()).containsExactly(first, second);
		// Only the second collection holds p3, and no collection holds p9.
		assertThat(collections.findEnclosingCollectionChecked("p3")).isSameAs(second);
		assertThatThrownBy(() -> collections.findEnclosingCollectionChecked("p9"))
				.isInstanceOf(NotFoundException.class)
				.hasMessage("Could not find associated collection for project p9");
		assertThatThrownBy(() -> collections.retrieve("x")).isInstanceOf(NotFoundException.class)
				.hasMessage("Not found x");
	}

	@Test
	void theBuilderRefusesRepeatedPartitionsAndModelMappingsAndRemovingAnAbsentMapping() {
		RepositoryCollectionBuilder builder = RepositoryCollection.builder(REPOSITORY).name("c")
				.collectionPartitionId("p1").mappingToModelId("m1");

		// A partition already present is refused, and so is a repeat within one list.
		assertThatThrownBy(() -> builder.collectionPartitionId("p1")).isInstanceOf(IllegalArgumentException.class);
		assertThatThrownBy(() -> builder.collectionPartitionIds(List.of("p2", "p2")))
				.isInstanceOf(IllegalArgumentException.class);
		assertThatThrownBy(() -> builder.mappingToModelId("m1")).isInstanceOf(IllegalStateException.class);
		// m1 was added only as a mapping to a model, so removing it as a mapping from one is
		// refused.
		assertThatThrownBy(() -> builder.removeMappingFromModelId("m1")).isInstanceOf(IllegalStateException.class);

		// The refused calls left the builder unchanged, so it still holds just p1 and m1.
		RepositoryCollection collection = builder.create();
		assertThat(collection.getCollectionPartitionIds()).containsExactly("p1");
		assertThat(collection.getMappingToModelIds()).containsExactly("m1");
		// copy() starts a new builder, so removing m1 there must leave the original collection's
		// mappings untouched (checked next).
		assertThat(collection.copy().removeMappingToModelId("m1").create().getMappingToModelIds()).isEmpty();
		assertThat(collection.getMappingToModelIds()).containsExactly("m1");
	}

	private ConfigurationManagementService management() {
		ConfigurationManagementService management = mock(ConfigurationManagementService.class);
		when(management.getConfigurationPersistenceService(Collection.class)).thenReturn(persistence);
		return management;
	}
}
