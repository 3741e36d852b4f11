/*
 * Stores string key/value pairs for security in a java.util.prefs child node under the injected
 * Preferences root. set and clear flush after writing, so a change reaches the backing store
 * before the call returns. get reads straight from the node.
 */
package com.selvovo.internal.hub.security;

import com.google.common.base.Preconditions;
import com.selvovo.hub.executor.CheckedExecutor;

import java.util.Optional;
import java.util.prefs.Preferences;

import org.springframework.stereotype.Component;

@Component
public class SecurityPreferencesService {

    /**
     * A relative path, resolved under whatever root Preferences is injected.
     */
    private static final String ROOT_NODE_NAME = "com.selvovo.platform.security";

    private final Preferences preferences;

    public SecurityPreferencesService(Preferences preferences) {
        this.preferences = Preconditions.checkNotNull(preferences);
    }

    public Optional<String> get(String key) {
        Preconditions.checkNotNull(key);
        // Passing null as the default makes an absent key come back as Optional.empty().
        return Optional.ofNullable(getSecurityPreferencesNode().get(key, null));
    }

    public void set(String key, String value) {
        Preconditions.checkNotNull(key);
        Preconditions.checkNotNull(value);
        CheckedExecutor.run(() -> {
            Preferences preferences = getSecurityPreferencesNode();
            preferences.put(key, value);
            // put and flush run inside CheckedExecutor.run because flush declares the checked
            // BackingStoreException.
            preferences.flush();
        });
    }

    public void clear() {
        CheckedExecutor.run(() -> {
            Preferences preferences = getSecurityPreferencesNode();
            // Preferences.clear removes only this node's own keys, and does not touch its child
            // nodes.
            preferences.clear();
            preferences.flush();
        });
    }

    /**
     * Each call resolves the node again from the root, with no cached node reference.
     */
    Preferences getSecurityPreferencesNode() {
        return preferences.node(ROOT_NODE_NAME);
    }
}
