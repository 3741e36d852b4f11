/*
 * Keeps one size-bounded label cache per repository, keyed by table name joined with sys_id, and
 * fills a miss by calling a supplier the caller passes in. Before each lookup, getLookupCache
 * lists the options of a placeholder field. bindCacheInvalidator binds that field to
 * CacheInvalidator, and whenever that operation actually runs it removes the whole cache for its
 * repository. The next lookup then starts from a new, empty cache. All access to the
 * repository-to-cache map is synchronized on the map itself.
 */
package com.selvovo.connector.servicenow.servicedesk.options;

import com.google.common.base.Preconditions;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.function.Supplier;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A cache providing support for ServiceDesk sys_ids and labels, used by
 * {@link ServiceDeskReferenceFieldOptionsRetriever}.
 */
public class ServiceDeskReferenceFieldLabelCache {

	/**
	 * Upper bound on entries in each repository's cache; past it, Guava evicts entries to stay
	 * within the limit.
	 */
	protected static final int MAX_CACHE_SIZE = 50000;

	/**
	 * Shared builder, so every repository cache gets the same size limit; changes made to it
	 * affect only caches built afterwards.
	 */
	private static final CacheBuilder<Object, Object> CACHE_BUILDER = CacheBuilder.newBuilder().maximumSize(
			MAX_CACHE_SIZE);

	public static ServiceDeskReferenceFieldLabelCache getInstance() {
		return INSTANCE;
	}

	private static final ServiceDeskReferenceFieldLabelCache INSTANCE = new ServiceDeskReferenceFieldLabelCache();
	/**
	 * A plain HashMap, so every read and write is done inside synchronized (cacheByRepository).
	 */
	private final Map<ArtifactRepository, Cache<String, String>> cacheByRepository = new HashMap<>();

	private ServiceDeskReferenceFieldLabelCache() {

	}

	/**
	 * Stats recording is set on the shared builder, so only caches built after this call record
	 * stats.
	 */
	static void enableCacheStats() {
		CACHE_BUILDER.recordStats();
	}

	/**
	 * Return a label for the provided sysId and table by retrieving from cache.
	 */
	@Nullable
	public String getLabel(ArtifactService artifactService, final String table, final String sysId,
			final Supplier<String> valueSupplier) {
		// The key is a plain concatenation with no separator, for example table "incident" and
		// sysId "42" give "incident42".
		final String key = Preconditions.checkNotNull(table, "Must provide table")
				+ Preconditions.checkNotNull(sysId, "Must provide sysId");
		String label = null;
		Cache<String, String> lookupCache = getLookupCache(artifactService);
		try {
			// Guava runs the loader only on a miss and stores its result; a null from the supplier
			// becomes a NullPointerException whose message is the key, so nothing is cached for an
			// unknown sys_id.
			label = lookupCache.get(key, new Callable<String>() {

				@Override
				public String call() throws Exception {
					return Preconditions.checkNotNull(valueSupplier.get(), key);
				}
			});
		} catch (UncheckedExecutionException e) {
			// Guava wraps the loader's NullPointerException in UncheckedExecutionException, whose
			// message includes the key; that case falls through and returns null, and any other
			// unchecked failure is rethrown.
			if (!e.getMessage().contains(key)) {
				throw e;
			}
		} catch (ExecutionException e) {
			// Checked failures from loading are rethrown as ConnectorException.
			throw new ConnectorException(e.getMessage(), e);
		}
		return label;
	}

	/**
	 * Runs the placeholder listing first, so a cache that CacheInvalidator has just removed is
	 * replaced by a fresh one in this same call.
	 */
	protected Cache<String, String> getLookupCache(ArtifactService artifactService) {
		invalidateCacheWhenRepositoryCacheInvalidated(artifactService);
		ArtifactRepository repository = artifactService.getRepository();
		synchronized (cacheByRepository) {
			Cache<String, String> repositoryCache = cacheByRepository.get(repository);
			if (repositoryCache == null) {
				repositoryCache = CACHE_BUILDER.build();
				cacheByRepository.put(repository, repositoryCache);
			}
			return repositoryCache;
		}
	}

	/**
	 * Lists options of the placeholder field; when the operation cache has been
	 * invalidated, this runs {@link CacheInvalidator} for the repository.
	 */
	private Options invalidateCacheWhenRepositoryCacheInvalidated(ArtifactService artifactService) {
		// Only the side effect matters; the returned options are not used by getLookupCache.
		Options options = artifactService.listOptions(new ContextEntity(), OPERATION_CACHE_ACCESS_FIELD);
		return options;
	}

	/**
	 * Drops the caches of all repositories at once, while invalidateRepository drops only one.
	 */
	protected void invalidate() {
		synchronized (cacheByRepository) {
			cacheByRepository.clear();
		}
	}

	private void invalidateRepository(ArtifactRepository repository) {
		synchronized (cacheByRepository) {
			cacheByRepository.remove(repository);
		}
	}

	/**
	 * Carries no data; it serves only as the binding key for CacheInvalidator and as the sole
	 * field of ContextEntity's schema.
	 */
	private static final Field<?> OPERATION_CACHE_ACCESS_FIELD = Fields
			.newValueWithLabelField()
			.identity("placeholder")
			.label("Placeholder for using ListOptionsOperation to detect when OperationCache has been invalidated")
			.create();

	public static void bindCacheInvalidator(ListFieldOptionsOperationBinder binder) {
		// This binding routes listings of the placeholder field to CacheInvalidator.
		binder.bind(CacheInvalidator.class, OPERATION_CACHE_ACCESS_FIELD);
	}

	private static class CacheInvalidator extends ListFieldOptionsOperation {
		@Inject
		private ArtifactRepository repository;

		@Override
		@Nullable
		protected List<ValueWithLabel> listOptions(Field<?> field) {
			// The operation is injected with its repository and reaches the cache through the
			// singleton, so it removes only that repository's cache.
			ServiceDeskReferenceFieldLabelCache.getInstance().invalidateRepository(repository);
			// No real options exist for the placeholder, so the listing is always empty.
			return Collections.emptyList();
		}

		@Override
		protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
			return OptionsOrdering.none();
		}

	}

	/**
	 * Minimal scope whose schema holds only the placeholder field, as needed to list that field's
	 * options.
	 */
	private static class ContextEntity extends ArtifactSchemaScope {
		protected ContextEntity() {
			super(Schemas.schemaWithFields(OPERATION_CACHE_ACCESS_FIELD));
		}
	}
}
