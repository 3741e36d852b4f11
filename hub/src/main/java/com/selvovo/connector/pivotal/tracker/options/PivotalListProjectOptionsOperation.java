/*
 * Lists every project the client can reach as options, sorted by name. The /projects path has no
 * project template, so this list does not depend on a project already being chosen. That is why
 * the binder can use it for handles, scopes, artifacts and searches.
 */
package com.selvovo.connector.pivotal.tracker.options;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.pivotal.tracker.model.PivotalProject;

import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Retrieve list of all projects
 */
public class PivotalListProjectOptionsOperation extends ListFieldOptionsOperation {

    @Inject
    RestClient client;

    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
        PivotalProject[] projects = client.doGet("/projects", PivotalProject[].class);
        // Each PivotalProject becomes one option through ValueWithLabels.fromObjects.
        return ValueWithLabels.fromObjects(projects);
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.byLabel();
    }

}
