/*
 * Exposes key value stores under /api/v1/key-value-stores, converting between the public
 * RestApiKeyValueStore shape and the internal RestKeyValueStore held by KeyValueStoreWebService.
 * Only stores of type PLAIN can be read or changed here: every path that returns a store's
 * contents passes through validatePlainStore, which throws a ValidationException for any other
 * type, and the unfiltered list drops them silently. Update endpoints retrieve and validate the
 * existing store before writing it, then re-read it through getKeyValueStoreWithId so the response
 * reflects the stored state. Single keys are edited by changing the retrieved store's schema
 * fields and attributes in place and writing the whole store back.
 */
package com.selvovo.internal.services.rest.publicapi;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.scripting.keyvaluestore.KeyValueStoreType;
import com.selvovo.internal.services.rest.KeyValueStoreWebService;
import com.selvovo.internal.services.rest.converters.RestApiKeyValueStoreConverter;
import com.selvovo.services.rest.model.RestField;
import com.selvovo.services.rest.model.RestKeyValueStore;
import com.selvovo.services.rest.model.RestSchema;
import com.selvovo.services.rest.model.WebServicePreconditions;
import com.selvovo.services.rest.model.api.RestApiKeyValue;
import com.selvovo.services.rest.model.api.RestApiKeyValueStore;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.headers.Header;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/key-value-stores")
public class KeyValueStoreApiWebService {

	private final KeyValueStoreWebService keyValueStoreWebService;
	private final RestApiKeyValueStoreConverter restApiKeyValueStoreConverter;

	@Inject
	KeyValueStoreApiWebService(RestApiKeyValueStoreConverter restApiKeyValueStoreConverter,
			KeyValueStoreWebService keyValueStoreWebService) {
		this.restApiKeyValueStoreConverter = restApiKeyValueStoreConverter;
		this.keyValueStoreWebService = keyValueStoreWebService;
	}

	@GetMapping(value = "/{keyValueStoreId}")
	@Operation(summary = "Retrieves the key value store with the given ID.")
	@ApiResponses({ @ApiResponse(responseCode = "200", description = "If the request was successful."),
			@ApiResponse(responseCode = "400", description = "If confidential key value store was accessed."),
			@ApiResponse(responseCode = "404", description = "If no key value store matches, the provided key value store ID.") })
	public RestApiKeyValueStore getKeyValueStoreWithId(
			@Parameter(description = "The ID of the key value store") @PathVariable String keyValueStoreId) {
		// Retrieval happens before the type check. A missing ID therefore gets the service's
		// not-found outcome, while an existing non-plain store gets the validation error.
		RestKeyValueStore store = keyValueStoreWebService.retrieve(keyValueStoreId);
		validatePlainStore(store);
		return restApiKeyValueStoreConverter.toRestApiKeyValueStore(store);
	}

	@GetMapping()
	@Operation(summary = "Lists all key value stores. Callers may specify a name to filter key value stores.")
	@ApiResponses({ @ApiResponse(responseCode = "200", description = "If the request was successful."),
			@ApiResponse(responseCode = "400", description = "If confidential key value store was accessed.") })
	public List<RestApiKeyValueStore> getKeyValueStores(
			@Parameter(description = "The name of the key value store.") @RequestParam(name = "name", required = false) @Nullable String name) {
		List<RestKeyValueStore> stores = keyValueStoreWebService.list();
		List<RestApiKeyValueStore> restKeyValueStores = new ArrayList<>();
		// A null or empty name means no filter. A named lookup keeps at most one match through
		// findAny, even if several stores share the name, and no match yields an empty list. The
		// match goes through getKeyValueStoreWithId, so a matching non-plain store raises the
		// validation error instead of being omitted. Without a name, non-plain stores are filtered
		// out, and each remaining store is returned as name and ID with null as the third
		// constructor argument.
		if (null != name && !name.isEmpty()) {
			Optional<RestKeyValueStore> targetStore = stores.stream().filter(store -> name.equals(store.getName())).findAny();
			if (targetStore.isPresent()) {
				restKeyValueStores.add(getKeyValueStoreWithId(targetStore.get().getId()));
			}
		} else {
			stores.stream().filter(store -> isPlainStore(store)).forEach(store -> restKeyValueStores
					.add(new RestApiKeyValueStore(store.getName(), store.getId(), null)));
		}
		return restKeyValueStores;
	}

	@PutMapping(value = "/{keyValueStoreId}")
	@Operation(summary = "Updates the key value store with the given ID.")
	@ApiResponses({ @ApiResponse(responseCode = "200", description = "If the request was successful."),
			@ApiResponse(responseCode = "400", description = "Produced if the request is invalid.", content = @Content(schema = @Schema(implementation = RestApiKeyValueStore.class))),
			@ApiResponse(responseCode = "404", description = "If no key value store matches, the provided key value store ID.") })
	public RestApiKeyValueStore updateKeyValueStore(
			@Parameter(description = "The id of the key value store") @PathVariable String keyValueStoreId,
			@RequestBody(required = false) RestApiKeyValueStore restApiKeyValueStore) {
		// The body is bound with required=false, so it may be null here, and this check must
		// precede getId.
		WebServicePreconditions.validateNotNull(restApiKeyValueStore, "Must provide a key value store.");
		// The path ID governs the update, and a body whose ID differs from it does not pass this
		// check.
		WebServicePreconditions.validateEquals(keyValueStoreId, restApiKeyValueStore.getId(),
				"Key value store ID must match resource path.");
		// The existing store is read and checked first, so a non-plain store is not overwritten.
		// The converter is handed the retrieved store's ID rather than the body's.
		RestKeyValueStore store = keyValueStoreWebService.retrieve(keyValueStoreId);
		validatePlainStore(store);
		RestKeyValueStore targetStore = restApiKeyValueStoreConverter.toRestKeyValueStore(restApiKeyValueStore,
				store.getId());
		keyValueStoreWebService.update(keyValueStoreId, targetStore);
		return getKeyValueStoreWithId(keyValueStoreId);
	}

	@PostMapping()
	@Operation(summary = "Creates the given key value store.")
	@ApiResponses({ @ApiResponse(responseCode = "201", headers = @Header(name = "location", schema = @Schema(implementation = URI.class), description = "Location where the key value store is created."), description = "If the request was successful."),
			@ApiResponse(responseCode = "400", description = "Produced if the request is invalid.", content = @Content(schema = @Schema(implementation = RestApiKeyValueStore.class))) })
	public ResponseEntity<RestApiKeyValueStore> createKeyValueStore(
			@RequestBody(required = false) RestApiKeyValueStore restApiKeyValueStore) {
		WebServicePreconditions.validateNotNull(restApiKeyValueStore, "Must provide a key value store.");
		WebServicePreconditions.validateEquals(restApiKeyValueStore.getId(), null,
				"Key value store ID must not be provided.");
		// A null ID is given to the converter, and the real ID is assigned by create.
		RestKeyValueStore targetStore = restApiKeyValueStoreConverter.toRestKeyValueStore(restApiKeyValueStore, null);
		// The new store is re-read through getKeyValueStoreWithId, which applies the plain check.
		// If the created store is not plain, it remains stored but the request ends with the
		// validation error.
		String createdStoreId = keyValueStoreWebService.create(targetStore).getId();
		// The location header is the path of the created store under this service's request mapping.
		return ResponseEntity.created(URI.create("/api/v1/key-value-stores/" + createdStoreId))
				.body(getKeyValueStoreWithId(createdStoreId));
	}

	@PutMapping("/{keyValueStoreId}/{keyValueStoreKey}")
	@Operation(summary = "Updates the value of a key in a key value store.")
	@ApiResponses({ @ApiResponse(responseCode = "200", description = "If the request was successful."),
			@ApiResponse(responseCode = "400", description = "Produced if the request is invalid.", content = @Content(schema = @Schema(implementation = RestApiKeyValue.class))),
			@ApiResponse(responseCode = "404", description = "If no key value store matches, the provided key value store ID or key value store name.") })
	public RestApiKeyValueStore updateKeyValue(
			@Parameter(description = "The ID of the key value store.") @PathVariable String keyValueStoreId,
			@Parameter(description = "The key of the key value store.") @PathVariable String keyValueStoreKey,
			@RequestBody(required = false) RestApiKeyValue value) {
		// The body may be null here, but its inner value may also be null, and that means removal
		// of the key. The path key is matched against field labels, not field IDs.
		WebServicePreconditions.validateNotNull(value, "Must provide a value.");
		RestKeyValueStore store = keyValueStoreWebService.retrieve(keyValueStoreId);
		validatePlainStore(store);
		// The retrieved store, changed in place, is written back whole, and the response is a
		// fresh read.
		keyValueStoreWebService.update(keyValueStoreId, storeWithUpdatedValue(keyValueStoreKey, value, store));
		return getKeyValueStoreWithId(keyValueStoreId);
	}

	/**
	 * Finds the schema field whose label equals the key. A non-null value is written into the
	 * attributes under that field's ID; for example, a field labelled region with ID f7 and value
	 * eu sets attribute f7 to eu. A null value removes both the field and its attribute. An
	 * unknown label throws NotFoundException. If the schema or its field list is null, the store
	 * is returned unchanged, even for an unknown key, and the caller still writes it back.
	 */
	private RestKeyValueStore storeWithUpdatedValue(String key, RestApiKeyValue value, RestKeyValueStore store) {
		RestSchema schema = store.getSchema();
		if (null != schema) {
			List<RestField> restFields = schema.getFields();
			if (null != restFields) {
				RestField field = restFields.stream().filter(i -> key.equals(i.getLabel())).findAny()
						.orElseThrow(() -> new NotFoundException(
								MessageFormat.format("No key value pair with key {0} could be found.", key)));
				if (null == value.getValue()) {
					removeKeyAndValue(store, restFields, field);
				} else {
					store.setAttribute(field.getId(), value.getValue());
				}
			}
		}
		return store;
	}

	/**
	 * The field is removed by equality from the list passed in and by its ID from the attributes
	 * map. A null attributes map means only the field is removed.
	 */
	private void removeKeyAndValue(RestKeyValueStore store, List<RestField> restFields, RestField field) {
		restFields.remove(field);
		Map<String, Object> attributes = store.getAttributes();
		if (null != attributes) {
			attributes.remove(field.getId());
		}
	}

	/**
	 * The store's type string is compared with the enum constant's toString, so the match is exact
	 * and case-sensitive, and a null type counts as not plain.
	 */
	private boolean isPlainStore(RestKeyValueStore store) {
		return KeyValueStoreType.PLAIN.toString().equals(store.getType());
	}

	/**
	 * The error message is fixed whatever the store's actual type is.
	 */
	private void validatePlainStore(RestKeyValueStore store) {
		if (!isPlainStore(store)) {
			ValidationStatus status = new ValidationStatus();
			status.addError("Confidential key value store cannot be accessed.");
			throw new ValidationException(status);
		}
	}
}
