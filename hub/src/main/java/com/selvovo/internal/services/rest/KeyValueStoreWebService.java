/*
 * A REST controller under /api/key-value-store that lists, creates, reads, updates and deletes
 * key-value stores. It also lists store types, reports delete consequences and imports pairs from
 * posted text. Create, update and import convert or modify the domain object, pass it to a
 * service, and then answer by reading the store back through retrieve. That read-back makes the
 * response reflect what was persisted rather than what was posted.
 */
package com.selvovo.internal.services.rest;

import com.selvovo.hub.configuration.change.ConfigurationConsequenceService;
import com.selvovo.hub.scripting.keyvaluestore.KeyValueStore;
import com.selvovo.hub.scripting.keyvaluestore.KeyValueStoreImportService;
import com.selvovo.hub.scripting.keyvaluestore.KeyValueStoreService;
import com.selvovo.hub.scripting.keyvaluestore.KeyValueStoreType;
import com.selvovo.internal.services.rest.converters.KeyValueStoreConverter;
import com.selvovo.services.rest.model.RestEditConsequence;
import com.selvovo.services.rest.model.RestKeyValueStore;
import com.selvovo.services.rest.model.RestOption;
import com.selvovo.services.rest.model.WebServicePreconditions;
import com.selvovo.services.rest.model.converters.DuplicateRemovingConsequenceConverter;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(KeyValueStoreWebService.BASE_PATH)
public class KeyValueStoreWebService {
    public static final String BASE_PATH = "/api/key-value-store";
    private final KeyValueStoreService keyValueStoreService;
    private final KeyValueStoreImportService keyValueStoreImportService;
    private final KeyValueStoreConverter converter;
    private final ConfigurationConsequenceService consequenceService;

    @Inject
    KeyValueStoreWebService(KeyValueStoreService keyValueStoreService, KeyValueStoreConverter converter,
            ConfigurationConsequenceService consequenceService, KeyValueStoreImportService keyValuePairsImportService) {
        this.keyValueStoreService = keyValueStoreService;
        this.converter = converter;
        this.consequenceService = consequenceService;
        this.keyValueStoreImportService = keyValuePairsImportService;
    }

    @GetMapping
    public List<RestKeyValueStore> list() {
        return keyValueStoreService.list().stream().map(converter::toRestKeyValueStore).collect(Collectors.toList());
    }

    @PostMapping
    public RestKeyValueStore create(@RequestBody RestKeyValueStore restStore) {
        validateStore(restStore);
        // Passing null as the expected value makes this a must-be-absent check, so a create
        // request that already carries an id is rejected.
        WebServicePreconditions.validateEquals(restStore.getId(), null, "Key-Value Store Id must not be provided.");

        KeyValueStore store = converter.toKeyValueStore(restStore);
        keyValueStoreService.create(store);
        // Reads the store back using the id held by the converted store once create has returned.
        return retrieve(store.getId());
    }


    @GetMapping("/{id}")
    public RestKeyValueStore retrieve(@PathVariable String id) {
        validateId(id);
        KeyValueStore retrieved = keyValueStoreService.retrieve(id);
        return converter.toRestKeyValueStore(retrieved);
    }

    @PostMapping("/{id}")
    public RestKeyValueStore update(@PathVariable String id, @RequestBody RestKeyValueStore restKeyValueStore) {
        // validateId checks only for null, so an empty path id passes here and is left to the
        // service.
        validateId(id);
        validateStore(restKeyValueStore);
        WebServicePreconditions.validateEquals(id, restKeyValueStore.getId(), "Key-Value Store Id must match resource path.");
        // The pair limit is enforced only on this update path. A count of 3000 passes and 3001 is
        // rejected, and create and import do not check it here.
        WebServicePreconditions.validate(restKeyValueStore.getCount() <= 3000, "Number of key-value pairs must not exceed 3000");
        KeyValueStore target = keyValueStoreService.retrieve(id);
        // The converter is given the stored target, so the posted model is applied onto the
        // existing store rather than building a new one.
        KeyValueStore store = converter.toKeyValueStore(restKeyValueStore, target);
        keyValueStoreService.update(store);
        return retrieve(store.getId());
    }

    @DeleteMapping("/{id}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void delete(@PathVariable String id) {
        validateId(id);
        keyValueStoreService.delete(id);
    }

    @GetMapping("/{id}/delete-consequences")
    public List<RestEditConsequence> listDeleteConsequences(@PathVariable String id) {
        // This path rejects an empty id as well as null, which is stricter than validateId.
        WebServicePreconditions.validateNotNullOrEmpty(id, "Key-Value Store Id must be provided.");
        KeyValueStore store = keyValueStoreService.retrieve(id);
        return (new DuplicateRemovingConsequenceConverter()).toRestEditConsequences(consequenceService
                .getDeleteElementConsequences(store));
    }

    @GetMapping("/types")
    public List<RestOption> listTypes() {
        // One option per enum constant in declaration order, pairing the constant name with its
        // label.
        return Arrays.stream(KeyValueStoreType.values()).map(t -> new RestOption(t.name(), t.getLabel()))
                .collect(Collectors.toList());
    }

    @PostMapping("/{id}/import")
    public RestKeyValueStore importValuePairs(@PathVariable String id, @RequestBody String fileContent) {
        validateId(id);
        // An empty or missing body is rejected before the store is looked up.
        WebServicePreconditions.validateNotNullOrEmpty(fileContent, "fileContent must not be null or empty");
        KeyValueStore target = keyValueStoreService.retrieve(id);
        // Parsing and storing of the pairs are left to the import service. The handler then
        // re-reads the store by id so the response shows the result.
        keyValueStoreImportService.importPairs(fileContent, target);

        return retrieve(target.getId());
    }

    private void validateId(String id) {
        WebServicePreconditions.validateNotNull(id, "Must specify an id.");
    }

    private void validateStore(RestKeyValueStore keyValueStore) {
        WebServicePreconditions.validateNotNull(keyValueStore, "Must provide a store.");
    }
}
