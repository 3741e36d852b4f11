/*
 * Fetches the projects from the server on each call and turns each one into an option whose value
 * is the project id and whose label is its path without the leading "/projects" segment. The
 * options are sorted by label.
 */
package com.selvovo.connector.irise.schema;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.irise.IRiseClient;
import com.selvovo.connector.irise.model.IRiseProject;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class IRiseListProjectOptionsOperation extends ListFieldOptionsOperation {

    /**
     * Injected by the framework; listOptions needs it to be set before it runs.
     */
    @Inject
    private RestClient client;

    @Blocking
    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
        // A fresh client wrapper is built on every call, so no project list is cached between
        // calls.
        IRiseClient irise = new IRiseClient(client);

        return toValueWithLabels(irise.getProjects());
    }

    @VisibleForTesting
    static List<ValueWithLabel> toValueWithLabels(Collection<IRiseProject> projects) {
        // convert to list of ValueWithLabels
        return projects.stream().map(toValueWithLabel()).sorted(OptionsOrdering.byLabel()).collect(Collectors.toList());
    }

    private static Function<IRiseProject, ValueWithLabel> toValueWithLabel() {
        // Throws NullPointerException if a project has no id or no path, which aborts the whole
        // list rather than skipping that project.
        return input -> ValueWithLabel.create(Preconditions.checkNotNull(input.getId()),
                removeBasePath(Preconditions.checkNotNull(input.getPath())));
    }

    private static String removeBasePath(String path) {
        // This is a plain prefix test: "/projects/Alpha" becomes "/Alpha", and "/projectsX"
        // becomes "X". A path without the prefix is returned unchanged.
        if (path.startsWith("/projects")) {
            return path.substring("/projects".length());
        }
        return path;
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.byLabel();
    }
}
