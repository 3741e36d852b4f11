/*
 * Configuration service for key-value stores keyed by their id; it validates each store with the
 * store's own validation rules. retrieveByName scans the full list for an exact, case-sensitive
 * name match. It returns any one matching store or throws NotFoundException.
 */
package com.selvovo.hub.scripting.keyvaluestore;

import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.configuration.AbstractConfigurationService;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.exceptions.NotFoundException;

import java.text.MessageFormat;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class KeyValueStoreService extends AbstractConfigurationService<String, KeyValueStore> {

	@Inject
	public KeyValueStoreService(ConfigurationManagementService configurationManagementService) {
		super(configurationManagementService, KeyValueStore.class);
	}

	@Override
	protected String getId(KeyValueStore store) {
		return store.getId();
	}

	@Override
	protected ValidationStatus validate(KeyValueStore store) {
		return store.validate();
	}

	public KeyValueStore retrieveByName(String name) {
		// Every stored store is loaded and compared on each call, so the cost grows with the
		// number of stores.
		return list().stream().filter(store -> store.getName().equals(name)).findAny().orElseThrow(
				() -> new NotFoundException(MessageFormat.format("Key-Value Store with name ''{0}'' not found.", name)));
	}

}
