/*
 * Wraps a list of configuration entries that may be null.
 */
package com.selvovo.connector.irise.model;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

public class IRiseConfigurations {
    @Nullable
    private List<IRiseConfiguration> configurations;

    public List<IRiseConfiguration> getConfigurations() {
        // A missing list gives an empty immutable list, never null.
        return Optional.ofNullable(configurations).orElse(Collections.emptyList());
    }
}
