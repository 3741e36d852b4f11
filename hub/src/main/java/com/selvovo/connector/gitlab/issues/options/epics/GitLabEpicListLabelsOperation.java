/*
 * Lists a group's labels as options for an epic's labels field. The project id token goes into a
 * groups path, because for epics the project field holds a group. All pages are fetched, flattened
 * and stripped of duplicates, then converted to value-label pairs in fetch order.
 */
package com.selvovo.connector.gitlab.issues.options.epics;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.gitlab.issues.condition.GitLabIsEpicType;
import com.selvovo.connector.gitlab.issues.model.GitLabLabel;
import com.selvovo.connector.gitlab.issues.search.GitLabPaginationStrategy;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Gets the available group labels for an epic.
 */
@ConditionalOperation(GitLabIsEpicType.class)
public class GitLabEpicListLabelsOperation extends ListFieldOptionsOperation {

    @Inject
    private RestClient client;

    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
        GitLabPaginationStrategy<GitLabLabel> paginationStrategy = new GitLabPaginationStrategy<GitLabLabel>();
        // distinct() drops labels that are equal by GitLabLabel's equals and keeps the first one,
        // so a label repeated across pages appears only once.
        List<GitLabLabel> labels = client.doGetPaged("/groups/{#project_id}/labels", GitLabLabel[].class,
                paginationStrategy).stream().flatMap(Arrays::stream).distinct().collect(Collectors.toList());

        return ValueWithLabels.fromObjects(labels);
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        // none() keeps the labels in the order they were fetched.
        return OptionsOrdering.none();
    }
}
