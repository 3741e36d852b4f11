/*
 * Lists every section of every project in the workspace as one flat options list, with one entry
 * per project and section pair, sorted by label. Projects arrive page by page through the Asana
 * pagination strategy. Each project is then expanded into its sections, and the per-project lists
 * are flattened together.
 */
package com.selvovo.connector.asana.options;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.asana.model.AsanaDataProjects;
import com.selvovo.connector.asana.model.AsanaProject;
import com.selvovo.connector.asana.model.AsanaProjectsAndSections;
import com.selvovo.connector.asana.rest.AsanaPaginationStrategy;

import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class AsanaListProjectsAndSectionsOperation extends ListFieldOptionsOperation {
    @Inject
    private RestClient restClient;

    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
        // The opt_fields value requests the project names and their sections' names in the same
        // response, so no separate call per project is needed.
        String uri = "/projects?workspace={#workspace}&opt_fields=name,this.sections.name";
        return restClient.doGetPaged(uri, AsanaDataProjects.class, new AsanaPaginationStrategy<>(),
            AsanaDataProjects::getData).stream().map(toValueWithLabels()).flatMap(List::stream)
            .collect(Collectors.toList());

    }

    /**
     * Builds one option per section through AsanaProjectsAndSections. A project whose section list
     * is empty adds nothing, so it cannot be picked on its own.
     */
    private Function<AsanaProject, List<ValueWithLabel>> toValueWithLabels() {
        return project -> project.getSections().stream()
            .map(section -> new AsanaProjectsAndSections(project, section))
            .map(AsanaProjectsAndSections::toValueWithLabel)
            .collect(Collectors.toList());
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.byLabel();
    }
}
