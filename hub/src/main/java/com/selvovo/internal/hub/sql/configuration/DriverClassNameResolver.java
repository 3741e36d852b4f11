/*
 * Maps a JDBC URL to candidate driver class names through the prefix table in
 * ExternalDatabaseJdbcConstants, and lists every driver class name that table knows.
 * DriverDataSourceFactory tries the returned names in list order.
 */
package com.selvovo.internal.hub.sql.configuration;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.collect.Multimaps.asMap;
import static com.selvovo.internal.hub.sql.configuration.ExternalDatabaseJdbcConstants.URI_PREFIX_TO_DRIVER_CLASS_NAME;

import com.google.common.collect.ImmutableSet;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
class DriverClassNameResolver {
    public List<String> fromJdbcUrl(String jdbcUrl) {
        checkNotNull(jdbcUrl, "Must provide a jdbcUrl");
        // The first table entry whose prefix starts the URL wins, in the multimap's key order; a
        // URL matching no prefix gets an IllegalArgumentException rather than an empty list.
        return asMap(URI_PREFIX_TO_DRIVER_CLASS_NAME).entrySet().stream()
                .filter(e -> jdbcUrl.startsWith(e.getKey()))
                .map(Entry::getValue)
                .findFirst()
                .orElseThrow(() -> newUnknownDriverUrlException(jdbcUrl));
    }

    public Set<String> getSupportedDriverClassNames() {
        // Names from all prefixes are flattened into one immutable set, so a class listed under
        // several prefixes appears once.
        return asMap(URI_PREFIX_TO_DRIVER_CLASS_NAME)
                .values().stream()
                .flatMap(Collection::stream)
                .collect(ImmutableSet.toImmutableSet());
    }

    private IllegalArgumentException newUnknownDriverUrlException(String jdbcUrl) {
        // Prefixes are sorted and quoted in the message, for example "a", "b" for two prefixes.
        String validPrefixes = URI_PREFIX_TO_DRIVER_CLASS_NAME.keySet().stream()
                .sorted()
                .map(s -> MessageFormat.format("\"{0}\"", s))
                .collect(Collectors.joining(", "));
        return new IllegalArgumentException(MessageFormat.format(
                "No known driver for JDBC URL {0}.  Expected a JDBC URL starting with one of the following: {1}",
                jdbcUrl,
                validPrefixes));
    }
}
