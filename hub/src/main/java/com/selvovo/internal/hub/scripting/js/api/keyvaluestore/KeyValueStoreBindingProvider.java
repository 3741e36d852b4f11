/*
 * Supplies each script with one binding: a ScriptKeyValueStore that reads key-value stores and
 * checks licensing before it returns data. Both services are held as Providers and resolved with
 * get() only when createBindings runs, not when this component is constructed.
 */
package com.selvovo.internal.hub.scripting.js.api.keyvaluestore;

import com.google.common.collect.ImmutableMap;
import com.selvovo.hub.license.LicensedFeatureService;
import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.js.ScriptBindingContext;
import com.selvovo.hub.scripting.js.ScriptBindingProvider;
import com.selvovo.hub.scripting.keyvaluestore.KeyValueStoreService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
public class KeyValueStoreBindingProvider implements ScriptBindingProvider {

    /**
     * Held as a Provider, so the service instance is obtained through get() each time bindings are
     * created.
     */
    private final Provider<KeyValueStoreService> keyValueStoreService;
    private final Provider<LicensedFeatureService> licensedFeatureService;

    @Inject
    public KeyValueStoreBindingProvider(Provider<KeyValueStoreService> keyValueStoreService,
            Provider<LicensedFeatureService> licensedFeatureService) {
        this.keyValueStoreService = keyValueStoreService;
        this.licensedFeatureService = licensedFeatureService;
    }

    @Override
    public Map<String, Object> createBindings(ScriptModel scriptModel, ScriptBindingContext bindingContext) {
        // The returned map is immutable and holds a single entry. Every call builds a fresh
        // ScriptKeyValueStore.
        return ImmutableMap.<String, Object>of("tasktop_internal_store",
                new ScriptKeyValueStore(keyValueStoreService.get(), licensedFeatureService.get()));
    }
}
