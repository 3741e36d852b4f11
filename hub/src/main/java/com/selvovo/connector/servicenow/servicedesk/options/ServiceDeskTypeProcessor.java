/*
 * Sorts service desk table types by ancestry and picks out the tables that can receive artifact
 * links. Each type's comma-separated "type-ancestor-list" property is split into ancestor table
 * ids. The constructor uses these to build a map from each ancestor to the ids of the types below
 * it; this map is fixed once construction ends. A type is linkable when it is "task" or lists
 * "task" as an ancestor. It is also linkable when its id appears in the repository's
 * enabled-non-task-tables attribute, which is re-read for each type the filter checks.
 */
package com.selvovo.connector.servicenow.servicedesk.options;

import com.google.common.base.Predicate;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskRepositorySchema;
import com.selvovo.connector.servicenow.servicedesk.schema.ValueWithLabelToIdConverter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

public class ServiceDeskTypeProcessor {
    private final ArtifactRepository repository;
    private final Options typeOptions;

    /**
     * Not static because it reads the repository attribute through the outer instance; a null type
     * is always rejected.
     */
    public final class EnabledTablesFilter implements Predicate<ValueWithLabel> {
        @Override
        public boolean apply(@Nullable ValueWithLabel type) {
            return type != null
                    && (hasTaskFields(type) || getEnabledNonTaskTables().contains(type.getId()));
        }
    }

    public static List<String> getAncestorTables(ValueWithLabel type) {
        if (type.hasProperty("type-ancestor-list")) {
            String ancestors = type.getProperty("type-ancestor-list");
            // Empty entries are dropped but entries are not trimmed, so "task,,cmdb" gives [task,
            // cmdb] while "task, cmdb" gives [task, " cmdb"].
            return Splitter.on(",").omitEmptyStrings().splitToList(ancestors);
        }
        return ImmutableList.of();
    }

    public static boolean hasTaskFields(ValueWithLabel type) {
        return getAncestorTables(type).contains("task") || "task".equals(type.getId());
    }

    /**
     * Get non-task tables enabled to create artifact links to.
     *
     * Note that this list does <b>NOT</b> contain tables that are descendants of 'task', as these are linkable by
     * default.
     */
    private List<String> getEnabledNonTaskTables() {
        String enabledNonTaskTables = repository.getAttribute(ServiceDeskRepositorySchema.ENABLED_NON_TASK_TABLES);

        return parseToList(enabledNonTaskTables);
    }

    private List<String> parseToList(@Nullable String enabledNonTaskTables) {
        // A missing attribute becomes an empty list, and entries are trimmed, so " a , b" gives
        // [a, b].
        return Splitter.on(",").omitEmptyStrings().trimResults().splitToList(Strings.nullToEmpty(enabledNonTaskTables));
    }

    private final Map<String, Set<String>> ancestorTypesToChildren = new HashMap<>();

    public ServiceDeskTypeProcessor(Options typeOptions, ArtifactRepository repository) {
        this.typeOptions = typeOptions;
        this.repository = repository;

        // Must run after typeOptions is assigned, because the hierarchy is read from it.
        recordTypeHierarchy();
    }

    private void recordTypeHierarchy() {
        for(ValueWithLabel type : typeOptions) {
            for(String ancestor : getAncestorTables(type)) {
                if(ancestorTypesToChildren.get(ancestor) == null) {
                    ancestorTypesToChildren.put(ancestor, new HashSet<String>());
                }

                // A type is added to the set of every ancestor it lists, e.g. "incident" with
                // ancestors "task" and "base" lands in both sets.
                ancestorTypesToChildren.get(ancestor).add(type.getId());
            }
        }
    }

    public Set<String> getChildrenOfAncestorType(String ancestor) {
        Set<String> children = ancestorTypesToChildren.get(ancestor);

        // When present, the set returned is the map's own set, so a caller's changes to it show up
        // in later lookups.
        return children != null ? children : ImmutableSet.<String>of();
    }

    /**
     * Gets the names of all linkable tables: task and its descendants plus the enabled non-task tables.
     */
    public Set<String> getArtifactLinkableTableNames() {
        // Copied into a HashSet so the caller receives a mutable set.
        Set<String> linkableTables = new HashSet<String>(FluentIterable
                .from(typeOptions)
                .filter(new EnabledTablesFilter())
                .transform(new ValueWithLabelToIdConverter())
                .toSet());

        return linkableTables;
    }
}
