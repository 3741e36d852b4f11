package com.selvovo.connector.ptc.integrity.search;

import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.connector.ptc.integrity.model.IntegrityQueryItem;

import java.util.List;
import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Used to process query items and pass the resulting partial artifacts to a search result visitor.
 */
class IntegrityQueryItemProcessor {

	/**
	 * Given a list of IntegrityQueryItem, create PartialArtifacts from them and pass them to the visitor.
	 * @param queryResults the IntegrityQueryItem from which to create PartialArtifacts
	 * @param visitor the visitor that accepts the populated builders
	 * @param builderProvider the provider of PartialArtifactBuilder instances
	 * @param partialArtifactPopulator the instance to be used for populating attributes on a PartialArtifactBuilder
	 */
	void acceptItemsToVisitor(List<IntegrityQueryItem> queryResults,
			SearchArtifactOperation.SearchResultVisitor visitor,
			IntegrityPartialArtifactBuilderProvider builderProvider,
			IntegrityPartialArtifactBuilderPopulator partialArtifactPopulator, RepositoryState repositoryState) {
		// Items the populator rejects (null) are dropped silently, and the rest keep their input
		// order.
		queryResults.stream()
				.map(item -> makeBuilder(item, builderProvider, partialArtifactPopulator, repositoryState))
				.filter(Objects::nonNull)
				.forEach(visitor::accept);
	}

	@Nullable
	private PartialArtifactBuilder makeBuilder(IntegrityQueryItem item,
			IntegrityPartialArtifactBuilderProvider builderProvider,
			IntegrityPartialArtifactBuilderPopulator partialArtifactPopulator, RepositoryState repositoryState) {
		// Every item gets its own new builder, because populateBuilder fills and returns the
		// builder it is given.
		PartialArtifactBuilder partialArtifactBuilder = builderProvider.provideBuilder();
		return partialArtifactPopulator.populateBuilder(partialArtifactBuilder, item, repositoryState);
	}

}
