/*
 * Gives access to only the repository collections held in a general collection store, through the
 * injected CollectionService. Create, update, delete and retrieve pass straight to that service.
 * Reads then check or filter the runtime type, so a stored collection of any other kind looks
 * absent to callers. The partition lookups build on list() and scan every repository collection
 * each time they are called.
 */
package com.selvovo.internal.hub.collection;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.exceptions.DuplicateEntityException;
import com.selvovo.hub.exceptions.NotFoundException;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DefaultRepositoryCollectionService implements RepositoryCollectionService {
	private final CollectionService collectionService;

	@Inject
	public DefaultRepositoryCollectionService(CollectionService collectionService) {
		this.collectionService = Preconditions.checkNotNull(collectionService);
	}

	@Override
	public void create(RepositoryCollection collection) throws DuplicateEntityException, ValidationException {
		collectionService.create(collection);
	}

	@Override
	public RepositoryCollection retrieve(String id) throws NotFoundException {

		Collection collection = collectionService.retrieve(id);
		// The type check runs before the cast, so an id that belongs to another kind of collection
		// gives NotFoundException instead of ClassCastException.
		ensureRepositoryCollection(id, collection);
		return RepositoryCollection.class.cast(collection);
	}

	@Override
	public void update(RepositoryCollection configuration) throws NotFoundException, ValidationException {
		collectionService.update(configuration);
	}

	@Override
	public void delete(String id) throws NotFoundException {
		collectionService.delete(id);
	}

	@Override
	public List<RepositoryCollection> list() {
		// Collections of other kinds are dropped without notice, so the result can be shorter than
		// the underlying list, or empty.
		return collectionService.list().stream().filter(RepositoryCollection.class::isInstance)
				.map(RepositoryCollection.class::cast).collect(Collectors.toList());
	}

	@Override
	public Optional<RepositoryCollection> findEnclosingCollection(String collectionPartitionId) {
		// If a partition id is listed in more than one collection, the first match in the order
		// that list() returns wins. Empty Optional when no collection contains it.
		return list().stream().filter(collection -> collection.getCollectionPartitionIds().contains(collectionPartitionId))
				.findFirst();
	}

	@Override
	public RepositoryCollection findEnclosingCollectionChecked(String collectionPartitionId) throws NotFoundException {
		// Same lookup, but an absent result becomes NotFoundException with the partition id in its
		// message.
		return findEnclosingCollection(collectionPartitionId).orElseThrow(
				() -> new NotFoundException(MessageFormat.format("Could not find associated collection for project {0}",
						collectionPartitionId)));
	};

	public Class<RepositoryCollection> getConfigurationClass() {
		return RepositoryCollection.class;
	}

	/**
	 * instanceof is false for null, so a null collection from the store also ends in
	 * NotFoundException carrying the requested id.
	 */
	private void ensureRepositoryCollection(String id, Collection collection) {
		if (!(collection instanceof RepositoryCollection)) {
			throw new NotFoundException(MessageFormat.format("Not found {0}", id));
		}
	}
}
