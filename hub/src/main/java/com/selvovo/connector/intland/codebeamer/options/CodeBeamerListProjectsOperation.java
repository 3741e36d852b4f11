/*
 * Lists the projects a user may choose from. It pages through the v1 project search with
 * doGetPaged: the pagination strategy supplies the first page URL and drives the later pages, and
 * the visitor collects projects from every page. Projects without a URI are then dropped, the rest
 * are converted to ValueWithLabel options, and the options are ordered by label. The REST client
 * provider is injected, so the operation has to be created by the injector before listOptions can
 * run.
 */
package com.selvovo.connector.intland.codebeamer.options;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerProject;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerProjectSearchResponse;
import com.selvovo.connector.intland.codebeamer.rest.CodeBeamerV1RestClientProvider;
import com.selvovo.connector.intland.codebeamer.search.CodeBeamerProjectPaginationStrategy;
import com.selvovo.connector.intland.codebeamer.search.CodeBeamerProjectSearchResponseVisitor;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerListProjectsOperation extends ListFieldOptionsOperation {
    @Inject
    private CodeBeamerV1RestClientProvider restClient;

    @Override
    @Nullable
    protected List<ValueWithLabel> listOptions(Field<?> field) {
        List<CodeBeamerProject> projects = getCodeBeamerProjects();
        return convertValidProjects(projects);
    }

    private List<CodeBeamerProject> getCodeBeamerProjects() {
        CodeBeamerProjectPaginationStrategy paginationStrategy = new CodeBeamerProjectPaginationStrategy();
        // The visitor builds up results across pages, so getProjects is read only after doGetPaged
        // has returned.
        CodeBeamerProjectSearchResponseVisitor visitor = new CodeBeamerProjectSearchResponseVisitor();
        restClient.getRestClient().doGetPaged(
            paginationStrategy.getFirstPageUrl(),
            CodeBeamerProjectSearchResponse.class,
            paginationStrategy,
            visitor);
        return visitor.getProjects();
    }

    /**
     * Package-private so tests can check the filtering and conversion without any REST calls.
     */
    @VisibleForTesting
    List<ValueWithLabel> convertValidProjects(List<CodeBeamerProject> projects) {
        return projects.stream()
            .filter(this::isValid)
            .map(ValueWithLabels.ToValueWithLabel::toValueWithLabel)
            .collect(Collectors.toList());
    }

    /**
     * A project without a URI is left out of the options entirely rather than shown without a
     * value.
     */
    private boolean isValid(CodeBeamerProject project) {
        return project.getUri() != null;
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.byLabel();
    }
}
