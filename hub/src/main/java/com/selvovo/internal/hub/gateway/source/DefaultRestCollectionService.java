/*
 * Stores REST collections through the general collection service. create, update and delete pass
 * straight through to it, while lookups narrow its mixed list of collections down to
 * RestCollection instances. The builder factory returns a fresh DefaultRestCollectionBuilder.
 */
package com.selvovo.internal.hub.gateway.source;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.hub.TypedStream;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.exceptions.DuplicateEntityException;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.gateway.source.RestCollection;
import com.selvovo.hub.gateway.source.RestCollectionBuilder;
import com.selvovo.hub.gateway.source.RestCollectionService;

import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DefaultRestCollectionService implements RestCollectionService {

    private final CollectionService collectionService;

    @Inject
    public DefaultRestCollectionService(CollectionService collectionService) {
        this.collectionService = collectionService;
    }

    @Override
    public RestCollectionBuilder newRestCollectionBuilder() {
        return new DefaultRestCollectionBuilder();
    }

    @Override
    public RestCollection retrieveByPath(String path) throws NotFoundException {
        checkNotNull(path, "Must provide a path");
        return collectionService.list().stream()
                .filter(c -> (c instanceof RestCollection))
                .map(c -> (RestCollection) c)
                .filter(c -> path.equals(c.getPath()))
                .findFirst()
                .orElseThrow(
                        () -> new NotFoundException(MessageFormat.format("Collection with path \"{0}\" not found",
                                path)));
    }

    @Override
    public void create(RestCollection configuration) throws DuplicateEntityException, ValidationException {
        collectionService.create(configuration);
    }

    @Override
    public RestCollection retrieve(String id) throws NotFoundException {
        // The cast assumes the id names a RestCollection. An id for another collection type makes
        // this throw ClassCastException, not NotFoundException.
        return (RestCollection) collectionService.retrieve(id);
    }

    @Override
    public void update(RestCollection configuration) throws NotFoundException, ValidationException {
        collectionService.update(configuration);
    }

    @Override
    public void delete(String id) throws NotFoundException {
        collectionService.delete(id);
    }

    @Override
    public List<RestCollection> list() {
        // Narrows the full collection list to RestCollection entries, the same narrowing that
        // retrieveByPath performs with instanceof.
        return TypedStream.from(collectionService.list()).filter(RestCollection.class)
                .collect(Collectors.toList());
    }

    @Override
    public Class<RestCollection> getConfigurationClass() {
        return RestCollection.class;
    }

}
