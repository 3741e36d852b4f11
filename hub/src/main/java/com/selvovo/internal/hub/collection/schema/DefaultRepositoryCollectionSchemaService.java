/*
 * Serves a collection's merged artifact, test step, base test step and worklog schemas. Each
 * merged schema combines the exemplar service's retrieval schema with its creation schema through
 * SchemaMerger, passing the creation schema first. If there is no creation schema, the retrieval
 * schema is used alone. Every call goes through getWithCacheInvalidation: when merging throws
 * IncompatibleEquivalentFieldsException, the collection's cache is invalidated and the getter runs
 * once more.
 */
package com.selvovo.internal.hub.collection.schema;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.HubCacheInvalidationService;
import com.selvovo.hub.collection.artifacts.schema.ArtifactSchemaUnavailableException;
import com.selvovo.hub.collection.artifacts.schema.RepositoryCollectionSchemaService;

import java.util.Optional;
import java.util.function.Function;

import javax.inject.Inject;

import lombok.NonNull;

import org.springframework.stereotype.Component;

@Component
class DefaultRepositoryCollectionSchemaService implements RepositoryCollectionSchemaService {
	private final RepositoryCollectionExemplarSchemaService exemplarSchemaService;
	private final HubCacheInvalidationService cacheInvalidationService;

	@Inject
	DefaultRepositoryCollectionSchemaService(RepositoryCollectionExemplarSchemaService exemplarSchemaService,
			HubCacheInvalidationService cacheInvalidationService) {
		this.exemplarSchemaService = exemplarSchemaService;
		this.cacheInvalidationService = cacheInvalidationService;
	}

	@Override
	public Schema getArtifactSchema(RepositoryCollection collection) throws ArtifactSchemaUnavailableException {
		// An explicit null check guards the artifact and test step paths; the base test step and
		// worklog paths rely on Lombok's @NonNull.
		checkCollection(collection);
		return getWithCacheInvalidation(collection, this::getMergedSchema);
	}

	@Override
	public Optional<Schema> getTestStepSchema(RepositoryCollection collection) throws ArtifactSchemaUnavailableException {
		checkCollection(collection);
		return getWithCacheInvalidation(collection, this::getMergedTestStepSchema);
	}

	@Override
	public Optional<Schema> getBaseTestStepSchema(@NonNull RepositoryCollection collection) throws ArtifactSchemaUnavailableException {
		return getWithCacheInvalidation(collection, this::getMergedBaseTestStepSchema);
	}

	@Override
	public Optional<Schema> getWorklogSchema(@NonNull RepositoryCollection collection) throws ArtifactSchemaUnavailableException {
		return getWithCacheInvalidation(collection, this::getMergedWorklogSchema);
	}

	/**
	 * The artifact schema is always returned, merged when a creation schema exists.
	 */
	private Schema getMergedSchema(RepositoryCollection collection) {
		Schema schema = exemplarSchemaService.getArtifactSchema(collection);
		Optional<Schema> creationSchema = exemplarSchemaService.getArtifactCreationSchema(collection);
		return creationSchema //
				.map(s -> new SchemaMerger(s, schema).getMergedSchema()).orElse(schema);
	}

	private Optional<Schema> getMergedTestStepSchema(RepositoryCollection collection) {
		return getMergedSchema(collection, exemplarSchemaService::getTestStepSchema,
				exemplarSchemaService::getTestStepCreationSchema);
	}

	private Optional<Schema> getMergedBaseTestStepSchema(RepositoryCollection collection) {
		return getMergedSchema(collection, exemplarSchemaService::getBaseTestStepSchema,
				exemplarSchemaService::getBaseTestStepCreationSchema);
	}

	private Optional<Schema> getMergedWorklogSchema(RepositoryCollection collection) {
		return getMergedSchema(collection, exemplarSchemaService::getWorklogSchema,
				exemplarSchemaService::getWorklogCreationSchema);
	}

	/**
	 * With no retrieval schema the result is empty even if a creation schema exists, and the
	 * creation function is then never called.
	 */
	private Optional<Schema> getMergedSchema(RepositoryCollection collection,
			Function<RepositoryCollection, Optional<Schema>> getSchemaFunction,
			Function<RepositoryCollection, Optional<Schema>> getCreationSchemaFunction) {

		Optional<Schema> schema = getSchemaFunction.apply(collection);
		if (!schema.isPresent()) {
			return Optional.empty();
		}

		Optional<Schema> creationSchema = getCreationSchemaFunction.apply(collection);
		// Example: test step schema T with no creation schema returns Optional.of(T) unchanged;
		// with creation schema C it returns the SchemaMerger result of C and T.
		return  creationSchema //
			.map(s -> Optional.of(new SchemaMerger(s, schema.get()).getMergedSchema())).orElse(schema);
	}

	/**
	 * Retries exactly once; an IncompatibleEquivalentFieldsException from the second call is not
	 * caught and reaches the caller.
	 */
	private <T> T getWithCacheInvalidation(RepositoryCollection collection, Function<RepositoryCollection, T> getter) {
		try {
			return getter.apply(collection);
		} catch (IncompatibleEquivalentFieldsException e) {
			// The collection's cache is invalidated before the single retry.
			cacheInvalidationService.invalidateCache(collection);
			return getter.apply(collection);
		}
	}

	private void checkCollection(RepositoryCollection collection) {
		Preconditions.checkNotNull(collection, "Must provide a collection");
	}
}
