/*
 * Registers a script fragment loaded from keyvaluestore-internals.js, resolved relative to this
 * class on the classpath.
 */
package com.selvovo.internal.hub.scripting.js.api.keyvaluestore;

import com.selvovo.hub.scripting.js.AbstractScriptFragmentProvider;

import org.springframework.stereotype.Component;

@Component
public class KeyValueStoreScriptFragmentProvider extends AbstractScriptFragmentProvider {

    public KeyValueStoreScriptFragmentProvider() {
        super(KeyValueStoreScriptFragmentProvider.class.getResource("keyvaluestore-internals.js"));
    }

}
